/*
 * Shows a message screen built from intent extras: titr and matn texts, an optional button label,
 * and optional icon and banner image URLs. Picasso loads each image given, and the loading
 * indicator stays visible until every requested image has succeeded or failed. A tap on the button
 * or on the whole screen opens the link extra in whatever app handles it.
 */
package ir.lanrevex.iranoffline;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import ir.lanrevex.iranoffline.app.Application;

public class dialog extends AppCompatActivity {


   AVLoadingIndicatorView avi;
   TextView tv_loading ;

    String titr;
    String matn;
    /**
     * The has-flags are set only when an extra with that key is present, and each one decides
     * whether its view is shown or hidden.
     */
    boolean hasIcon = false;
    String iconpath = "";
    boolean hasBanner = false;
    String bannerpath = "";
    boolean hasBtn = false;
    String btnText;
    String link;
    /**
     * Number of images requested, 0 to 2. It decides how many Picasso callbacks must arrive before
     * the indicator is hidden.
     */
    int imagecount = 0;
    /**
     * Counts finished image loads, successful or not, when two were requested.
     */
    int hided = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dialog);


        tv_loading = (TextView) findViewById(R.id.tv_loading);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avii);


        // The button appears only when a btnText extra is present, whatever its value.
        if (getIntent().hasExtra("btnText")) {
            this.btnText = getIntent().getExtras().getString("btnText");
            hasBtn = true;
        }

        if (getIntent().hasExtra("icon")) {
            this.iconpath = getIntent().getExtras().getString("icon");
            hasIcon = true;
            imagecount++;
        }
        if (getIntent().hasExtra("banner")) {
            this.bannerpath = getIntent().getExtras().getString("banner");
            hasBanner = true;
            imagecount++;
        }


        // These three are read without a presence check, so a missing extra leaves the field null.
        this.titr = getIntent().getExtras().getString("titr");
        this.matn = getIntent().getExtras().getString("matn");
        this.link = getIntent().getExtras().getString("link");

        ImageView ivIcon = (ImageView) findViewById(R.id.ivicon);
        if (hasIcon)
            Picasso.get().load(iconpath).into(ivIcon, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // With one image, the first callback ends the loading state. With none, it
                    // ends once the images are set up below.
                    if (imagecount == 1) {
                        avi.hide();
                        tv_loading.setVisibility(View.GONE);
                    } else if (imagecount == 2) {
                        // With icon and banner both requested, each callback adds one here. The
                        // second to arrive hides the indicator, whatever the order or the outcome.
                        hided++;
                        if (hided == 2) {
                            avi.hide();
                            tv_loading.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onError(Exception e) {
                    if (imagecount == 1) {
                        avi.hide();
                        tv_loading.setVisibility(View.GONE);
                    } else if (imagecount == 2) {
                        hided++;
                        if (hided == 2) {
                            avi.hide();
                            tv_loading.setVisibility(View.GONE);
                        }
                    }

                }
            });
        else
            ivIcon.setVisibility(View.GONE);

        ImageView ivBanner = (ImageView) findViewById(R.id.ivbanner);
        if (hasBanner)
            Picasso.get().load(bannerpath).into(ivBanner, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    if (imagecount == 1) {
                        avi.hide();
                        tv_loading.setVisibility(View.GONE);
                    } else if (imagecount == 2) {
                        hided++;
                        if (hided == 2) {
                            avi.hide();
                            tv_loading.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onError(Exception e) {
                    if (imagecount == 1) {
                        avi.hide();
                        tv_loading.setVisibility(View.GONE);
                    } else if (imagecount == 2) {
                        hided++;
                        if (hided == 2) {
                            avi.hide();
                            tv_loading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        else
            ivBanner.setVisibility(View.GONE);
        // With no images requested, no callback will ever fire, so the loading state ends here.
        if (imagecount == 0) {
            avi.hide();
            tv_loading.setVisibility(View.GONE);
        }


        Button btn = (Button) findViewById(R.id.btn);

        if (hasBtn)
            btn.setText(btnText);
        else
            btn.setVisibility(View.GONE);


        TextView tv1 = (TextView) findViewById(R.id.tv_titr);
        TextView tv2 = (TextView) findViewById(R.id.tv_matn);

        tv1.setText(titr);
        tv2.setText(matn);

    }


    /**
     * Opens the link with ACTION_VIEW through the application context, which requires
     * FLAG_ACTIVITY_NEW_TASK. Any exception, such as no app for the link, is swallowed.
     */
    public void clicked(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.applicationContext.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Performs the same action as clicked, for the second click target.
     */
    public void clickedall(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.applicationContext.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
