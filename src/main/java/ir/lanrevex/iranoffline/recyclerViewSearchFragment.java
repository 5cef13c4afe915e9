/*
 * Shows the shared Application.searchedPOI list through a CustomAdapter_search, using the search
 * mode and routing status from the arguments that MainActivity.search sets. The streets checkbox
 * drives the adapter's filter. A static field exposes the fragment from the end of onCreateView
 * until its view is destroyed, so other code can reach it, for example to call back(). back() pops
 * the back-stack entry that search added.
 */
package ir.lanrevex.iranoffline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.Constantss;

/**
 * Lists Application.searchedPOI over the map, with a checkbox that hides streets and places.
 */
public class recyclerViewSearchFragment extends Fragment {

	private static recyclerViewSearchFragment instance;

	/** The fragment while it is shown, null otherwise. */
	public static recyclerViewSearchFragment instance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		// getArguments() must be non-null, so the fragment must be created with arguments. The
		// list is read when the view is built, so it is the one MainActivity.search filled just
		// before.
		final CustomAdapter_search adapter = new CustomAdapter_search(Application.searchedPOI,
				getArguments().getInt(Constantss.SEARCH_MODE), getArguments().getInt(Constantss.ROUTING_STATUS));
		RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		((CheckBox) view.findViewById(R.id.cb_streets)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				adapter.filterStreets(isChecked);
			}
		});
		// The field is set only once the view and its listener are fully wired.
		instance = this;
		return view;
	}

	@Override
	public void onDestroyView() {
		// The check keeps a newer fragment's registration if an older one's view is destroyed
		// after it.
		if (instance == this)
			instance = null;
		super.onDestroyView();
	}

	/** Closes the list. */
	public void back() {
		// Pops the top back-stack entry, which is this fragment when MainActivity.search added it
		// with addToBackStack.
		getParentFragmentManager().popBackStack();
	}
}
