/*
 * Shows the maps held by GOMapManager as a list of large cells with a title and thumbnail, and
 * opens a map's parameter screen when one is tapped. onCreateView builds the adapter over the
 * manager's list; if that list is empty the list view is hidden and an empty-state view is shown
 * instead, otherwise the fragment registers for map change events. Change callbacks refresh the
 * adapter through a Handler, and onDestroyView unregisters the listener. The metrics view name can
 * be overridden through the fragment arguments.
 */
package com.allevan.android.goevent.modules.base.maplist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.ixbetra.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MapsListFragment extends GOFragment implements
        AdapterView.OnItemClickListener,
        GOMapManager.OnMapChangeListener{

    /**
     * Accepts a String. Name of the metrics view to be used if you want to override the default.
     */
    public static final String ARGS_METRICS_NAME = "com.allevan.android.goevent.fragment.METRICS_NAME";

    /**
     * Assigned in onCreateView and read by item clicks and map change callbacks, so both depend on
     * the view having been created.
     */
    private MapsListAdapter 	mapsAdapter;

    private Handler				handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps the handler across configuration changes, while onCreateView
        // still runs again and replaces the adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.go_list_with_state, container, false);

        // The adapter wraps this list as returned, so its size here decides between the empty
        // state and the listener registration.
        List<Map> maps = GOMapManager.from(getContext()).getMapsList();

        mapsAdapter = new MapsListAdapter(getActivity(), maps);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setAdapter(mapsAdapter);
        listView.setOnItemClickListener(this);


        // With no maps no listener is registered, so a map added later does not refresh this
        // screen until the view is rebuilt.
        if (maps.size() == 0) {
            listView.setVisibility(View.GONE);

            StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
            statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.empty_coming_soon));
            statefulView.setEmptyImageResource("design_general_empty");
            statefulView.setState(StatefulView.STATE_EMPTY);
            statefulView.setVisibility(View.VISIBLE);
        }
        else {
            GOMapManager.from(getContext()).addOnMapChangeListener(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs even when the empty branch skipped registration.
        GOMapManager.from(getContext()).removeOnMapChangeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        Map map = mapsAdapter.getItem(position);

        // getItem returns the list element at that position, so a null entry in the manager's list
        // is ignored rather than opened.
        if (map != null) {
            // The numeric id is passed as text, for example id 7 becomes "7".
            FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getIntentForMapParameters(getContext(), String.valueOf(map.getId()));
            // Tells the started fragment to skip its transition animation.
            fragmentIntent.args.putBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", true);
            startFragment(this, fragmentIntent.getFragmentClass(), fragmentIntent.args);
        }
    }

    @Override
    public void onMapUpdated() {
        // The refresh is posted to the handler instead of running inside the manager's callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mapsAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public String getMetricsViewName() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARGS_METRICS_NAME))
            return args.getString(ARGS_METRICS_NAME);

        // Default used when no argument is set; passing "/event-maps" under ARGS_METRICS_NAME
        // returns that value instead.
        return "/maps";
    }

    /**
     * List Adapter to display list of map item
     */
    private static class MapsListAdapter extends ArrayAdapter<Map> {

        public MapsListAdapter(Context context, List<Map> maps) {
            // Resource id 0 is passed because getView builds its own cells and never inflates a
            // layout.
            super(context, 0, maps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();

            // The cast holds because this adapter creates every row as a GOListViewCell.
            GOListViewCell mapView = ((GOListViewCell) convertView);

            if (mapView == null) {
                mapView = new GOListViewCell(context);
                mapView.setSize(GOListViewCell.CellSize.Large);
            }

            Map map = getItem(position);

            mapView.setTitle(map.getName());
            // Only maps with an overlay load a thumbnail; a read failure falls back to the same
            // default drawable used for maps without one.
            if(map.hasOvelray()){
                try {
                    InputStream stream = GOMapManager.from(context).getThumbnail(context,map.getId());
                    mapView.getImageView().setImageBitmap(BitmapFactory.decodeStream(stream));
                } catch (IOException e) {
                    mapView.getImageView().setImageDrawable(GOImageManager.from(context).getDesignDrawable("maps_googlemap_default"));
                }
            }
            else {
                mapView.getImageView().setImageDrawable(GOImageManager.from(context).getDesignDrawable("maps_googlemap_default"));
            }

            // Set on every bind because recycled cells are reused for other maps.
            mapView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

            return mapView;
        }
    }

}
