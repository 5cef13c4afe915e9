/*
 * RecyclerView adapter listing points of interest from a search, each row showing the "fa" name, a
 * category label and an optional "other names" link. The list it displays is the caller's own list
 * object. A copy taken in the constructor lets filterStreets rebuild that list with or without
 * certain categories. Tapping a row moves the main map to the point and closes the search
 * fragment. In routing search mode this happens at once; in other modes it happens after a
 * confirmation dialog.
 */
package ir.lanrevex.iranoffline;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.Constantss;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.mapsforge.core.model.Tag;
import org.mapsforge.poi.storage.PointOfInterest;

public class CustomAdapter_search extends RecyclerView.Adapter<CustomAdapter_search.ViewHolder> {
    private static final String TAG = "CustomAdapter";
    /**
     * Compared with Constantss.SEARCH_MODE_ROUTING in show_on_map to decide whether to ask before
     * moving the map.
     */
    private int search_mode;
    private int routingStatus;
    /**
     * The list being shown. It is the very list passed to the constructor, so filterStreets also
     * changes the caller's list.
     */
    private List<PointOfInterest> mDataSet;

    /**
     * Copy of the entries as first passed in and the source that filterStreets rebuilds from;
     * later changes to mDataSet do not reach it.
     */
    private List<PointOfInterest> originalData;

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final TextView textViewNames;
        private final TextView textViewCat;
        private final LinearLayout parentLayout;

        public ViewHolder(View v) {
            super(v);
            // Define click listener for the ViewHolder's View.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            textView = (TextView) v.findViewById(R.id.textView);
            textViewCat = (TextView) v.findViewById(R.id.tv_cat);
            textViewNames = (TextView) v.findViewById(R.id.tv_other_names);

            // Row container that gets the working click listener in onBindViewHolder; the listener
            // on the root view above does nothing.
            parentLayout = (LinearLayout) v.findViewById(R.id.parentLayout);
        }

        public TextView getTextView() {
            return textView;
        }

        public TextView getTextViewCat() {
            return textViewCat;
        }

        public TextView getTextViewOthers() {
            return textViewNames;
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }

    public CustomAdapter_search(List<PointOfInterest> dataSet, int search_mode, int routingStatus) {
        this.search_mode = search_mode;
        this.routingStatus = routingStatus;
        mDataSet = dataSet;
        // Must run after mDataSet is assigned, because it copies from it.
        inflateOriginalData();
    }

    private void inflateOriginalData() {
        originalData = new ArrayList<>();
        originalData.addAll(mDataSet);
    }

    public void filterStreets(boolean filter) {
        // The list is always rebuilt from originalData, so turning the filter on and then off
        // restores every original entry in its original order.
        mDataSet.clear();
        if (filter) {
            for (int i = 0; i < originalData.size(); i++) {
                PointOfInterest poi = originalData.get(i);
                int id = poi.getCategory().getID();
                // With the filter on, category IDs 146–150 and 217–220 are dropped: IDs [12, 148,
                // 218, 300] leave [12, 300].
                if (id >= 146 && id <= 150) {
                } else if (id >= 217 && id <= 220) {

                } else {
                    mDataSet.add(poi);
                }
            }

        } else {
            for (int i = 0; i < originalData.size(); i++) {
                PointOfInterest poi = originalData.get(i);
                mDataSet.add(poi);
            }
        }
        // A full refresh rebinds every row, which also renews the positions captured by the click
        // listeners.
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.text_row_item, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        Log.d(TAG, "Element " + position + " set.");
        viewHolder.getTextView().setText(mDataSet.get(position).getName("fa"));
        int id = mDataSet.get(position).getCategory().getID();
        // The label comes from the shared category map; a missing or empty entry hides the
        // category view.
        String cat = Application.categoryHashMap.get(id);

        if (TextUtils.isEmpty(cat)) {
            viewHolder.getTextViewCat().setVisibility(View.GONE);
        } else {
            viewHolder.getTextViewCat().setVisibility(View.VISIBLE);
            viewHolder.getTextViewCat().setText(Application.applicationContext.getString(R.string.cat) + " " + cat);
        }

        // The "other names" link appears only when the point has more than one tag and its
        // category ID is neither in 146–150 nor 225.
        if (id >= 146 && id <= 150) {
            viewHolder.getTextViewOthers().setVisibility(View.GONE);
        } else if (id == 225) {
            viewHolder.getTextViewOthers().setVisibility(View.GONE);
        } else if (mDataSet.get(position).getTags().size() > 1) {
            viewHolder.getTextViewOthers().setVisibility(View.VISIBLE);
            viewHolder.getTextViewOthers().setText(Application.applicationContext.getString(R.string.other_names));
        } else {
            viewHolder.getTextViewOthers().setVisibility(View.GONE);
        }

        // position is captured at bind time, so a click acts on whichever entry held that index
        // when the row was last bound.
        viewHolder.getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_on_map(position);
            }
        });
        viewHolder.getTextViewOthers().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<Tag> tgs = mDataSet.get(position).getTags();
                // The dialog is shown first, and then the text view inside its custom view is
                // filled.
                MaterialDialog dg = new MaterialDialog.Builder(MainActivity.instance())
                        .customView(R.layout.more_layout, true).positiveText(R.string.close)
                        .show();
                TextView tv = (TextView) dg.getCustomView().findViewById(R.id.textView);
                String data = "";
                Iterator<Tag> iterator = tgs.iterator();
                while (iterator.hasNext()) {
                    Tag tg = iterator.next();
                    // Tag values equal, ignoring case, to the category's string form or to "yes"
                    // or "no" are skipped; values {"Cafe X", "yes", "Kafe X"} yield the two names,
                    // each followed by a newline.
                    if (tg.value.equalsIgnoreCase(mDataSet.get(position).getCategory().toString()) || tg.value.equalsIgnoreCase("yes") || tg.value.equalsIgnoreCase("no")) {

                    } else {
                        data += tg.value + "\n";
                    }

                }
                tv.setText(data);
            }
        });

    }

    private void show_on_map(int position) {
        // Routing mode jumps straight to the location. Other modes ask for confirmation first and
        // pass false to gotoArea.
        if (search_mode == Constantss.SEARCH_MODE_ROUTING) {


            // Set to false before each gotoArea call, in both branches.
            MainActivity.scrollToLocation = false;

            // 256 * 1024f evaluates to 262144.0.
            MainActivity.instance().gotoArea(mDataSet.get(position), 256 * 1024f, true);
            // The search fragment is closed only if an instance currently exists.
            if (recyclerViewSearchFragment.instance() != null) {
                recyclerViewSearchFragment.instance().back();
            }


        } else {
            new MaterialDialog.Builder(MainActivity.instance())
                    .title(R.string.onmaptitle)
                    .titleGravity(Constantss.AppGravity)
                    .itemsGravity(Constantss.AppGravity)
                    .contentGravity(Constantss.AppGravity)
                    .content(R.string.onmapdes2)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            MainActivity.scrollToLocation = false;

                            // Uses the index captured at bind time, read when the user confirms.
                            MainActivity.instance().gotoArea(mDataSet.get(position), 256 * 1024f, false);

                            if (recyclerViewSearchFragment.instance() != null) {
                                recyclerViewSearchFragment.instance().back();
                            }


                        }
                    })
                    .show();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the currently filtered list, not originalData.
        return mDataSet.size();
    }

}
