/*
 * Shows the user's saved favourite places in a swipe-to-dismiss list, reading them from default
 * SharedPreferences, where each favourite is a set of indexed keys (favoris_name_N,
 * favoris_description_N, favoris_lat_N, favoris_lgn_N). onCreate reads the preferences and
 * colours, then fills the inner adapter with the names it finds for indices below nbFavorisMax. A
 * dismissed row leaves only the adapter at first; its keys are deleted from preferences when the
 * pending undo is discarded. Tapping a row copies that favourite into the savedPosition* keys and
 * opens MainActivity. Touches on the background and drawer go to a GestureDetector that getView
 * rebuilds on every call.
 */
package fr.dalvonia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import fr.dalvonia.R;
import fr.dalvonia.utils.EnhancedListView;
import fr.dalvonia.utils.GestureListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavorisActivity extends Activity implements View.OnTouchListener{

    // Préférences
    private SharedPreferences prefs;
    /**
     * Upper bound, not a count, of the favourite indices loadFavoris scans; it stays 0 until
     * onCreate parses the string preference.
     */
    private int nbFavorisMax=0;

    //GestureDetector
    private GestureDetector gestureDetector;

    // ListView
    private EnhancedListAdapter mAdapter;
    private EnhancedListView mListView;

    // Layout
    private DrawerLayout mDrawerLayout;
    private View mBackground;
    /**
     * Points at the adapter's own mItems list once loadFavoris has run, so the undo callback
     * checks the list's current size.
     */
    private List<String> listItems;

    //Couleurs choix utilisateur
    private String colorPrimary;
    private String colorSecondary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoris);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // Préférences
        PreferenceManager.setDefaultValues(this, R.xml.prefs, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored as a string, so a value that is not an integer makes Integer.parseInt throw
        // NumberFormatException here.
        nbFavorisMax = Integer.parseInt(prefs.getString("nbFavorisMax", "0"));

        // Both colours go to Color.parseColor later, which throws IllegalArgumentException for an
        // unparsable string.
        colorPrimary = prefs.getString("primary_color_bg_activity", "#16a085");
        colorSecondary = prefs.getString("secondary_color_bg_activity","#16a085");

        // Layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mBackground = findViewById(R.id.background);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer discards any pending undo, which runs discard() and so
                // deletes those favourites from preferences.
                mListView.discardUndo();
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
                applySettings();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        mBackground.setBackgroundColor(Color.parseColor(colorPrimary));
        mBackground.setOnTouchListener(this);


        // First detector; every getView call replaces it with one bound to the row views.
        gestureDetector = new GestureDetector(this, new GestureListener(mBackground,prefs, getActionBar()));



        // ListView
        mListView = (EnhancedListView) findViewById(R.id.list);
        mAdapter = new EnhancedListAdapter();
        mAdapter.loadFavoris();
        mListView.setAdapter(mAdapter);

        // Listeners
        mListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {

                final String item = (String) mAdapter.getItem(position);
                // Only the in-memory list changes here; the preference keys stay until discard()
                // runs.
                mAdapter.remove(position);

                    return new EnhancedListView.Undoable() {

                        // Restore previously discared item
                        @Override
                        public void undo() {
                            // Reinserts at the original index; insert does not refresh the
                            // empty-list label, so noBookmarks is called here.
                            mAdapter.insert(position, item);
                            noBookmarks(listItems);
                        }

                        // Removes the item from the model (remove from prefs)
                        @Override
                        public void discard() {
                            // The preference slot is found again by name, not by list position,
                            // because list positions shift as rows are removed.
                            mAdapter.removeFavorisPref(item);
                        }
                    };

            }
        });



        // Set List Listeners

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the favourite's name, which becomeReferencePosition maps back to
                // its preference index.
                becomeReferencePosition(mAdapter.getItem(position));
            }

        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                Toast.makeText(FavorisActivity.this,R.string.activity_favoris_dialog_modification,Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        mListView.setSwipingLayout(R.id.swiping_layout);


        // Appliquer changements de couleur
        changeColor();
        // Appliquer les differents parametre d'apparence du favoris
        applySettings();
    }


    @Override
    protected void onPause(){
        super.onPause();

        // Setting the transition again here gives the same slide animation when this activity is
        // left.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onStop() {
        if (mListView != null) {
            // Commits any pending dismissals to preferences before the activity stops, so they are
            // not lost.
            mListView.discardUndo();
        }
        super.onStop();
    }

    private void changeColor(){
        // The action bar is recoloured only on API 18 and above; the list background is recoloured
        // on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorPrimary)));
        }

        mListView.setBackgroundColor(Color.parseColor(colorPrimary));
    }


    /**
     * Shows the empty-state label when the list has no items; INVISIBLE keeps its layout space.
     */
    private void noBookmarks(List<String> Items){

        if(Items.size() == 0){
            findViewById(R.id.activity_favoris_no_favoris).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.activity_favoris_no_favoris).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * For example, a name stored under favoris_name_3 gives posPref 3, so favoris_lat_3 and the
     * other keys for 3 are copied. An unmatched name gives -1, so -1f and the noName/noDescription
     * defaults are saved. commit() writes synchronously before MainActivity starts.
     */
    protected void becomeReferencePosition(Object favorisName){
        int posPref = getPositionPreference((String)favorisName);
        float latitude = prefs.getFloat("favoris_lat_"+posPref,-1f);
        float longitude = prefs.getFloat("favoris_lgn_" + posPref,-1f);
        String name = prefs.getString("favoris_name_"+posPref,"noName");
        String description = prefs.getString("favoris_description_"+posPref,"noDescription");

        SharedPreferences.Editor edit = prefs.edit();

        edit.putFloat("savedPositionLat",latitude);
        edit.putFloat("savedPositionLong",longitude);
        edit.putString("savedPositionName",name);
        edit.putString("savedPositionDescription",description);
        edit.commit();

        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    /**
     * Scans every preference for a favoris_name_ key whose value equals item and returns its
     * trailing number: favoris_name_12 splits into favoris, name, 12 and gives 12. Returns -1 if
     * nothing matches; with duplicate names, the last match in the map's iteration order wins.
     */
    private int getPositionPreference(String item){
        Map<String,?> prefMap = prefs.getAll();
        Set<String> keys = prefMap.keySet();
        Iterator<String> it = keys.iterator();
        String pos="-1";

        while(it.hasNext()){
            String key = it.next();
            if( prefMap.get(key).equals(item) && key.startsWith("favoris_name_")){
                    String[] tab = key.split("_");
                    pos = tab[tab.length-1];
            }

        }
        return Integer.parseInt(pos);
    }

    /**
     * Vrai si un favoris porte déjà ce nom
     */
    static boolean isFavorisExistant(SharedPreferences prefs, String nom){
        // Uses the same name-key test as getPositionPreference, but stops at the first match; it
        // is static, so other classes in the package can call it with their own preferences.
        for(Map.Entry<String,?> entry : prefs.getAll().entrySet()){
            if(entry.getKey().startsWith("favoris_name_") && entry.getValue().equals(nom)){
                return true;
            }
        }
        return false;
    }

    private void applySettings() {

        // Called from onCreate and again on every drawer close, so these list settings are
        // reapplied after the drawer is used.
        mListView.setUndoStyle(EnhancedListView.UndoStyle.MULTILEVEL_POPUP);

        mListView.enableSwipeToDismiss();

        mListView.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);

        mListView.setSwipingLayout(R.id.swiping_layout);
    }




    /**
     * Discards pending undos first, so dismissed favourites are already gone from preferences when
     * the list is reloaded.
     */
    public void resetItems(View view) {

        mListView.discardUndo();

        mAdapter.loadFavoris();
        mDrawerLayout.closeDrawers();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to whichever detector getView created last.
        return gestureDetector.onTouchEvent(event);

    }

    private class EnhancedListAdapter extends BaseAdapter {

        private List<String> mItems = new ArrayList<String>();

        /**
         * Rebuilds the list from indices 0 to nbFavorisMax-1, skipping any index whose name reads
         * back as the default "item". For example, with nbFavorisMax 3 and names only at 0 and 2,
         * two rows appear, so gaps left by deletions are harmless. A favourite actually named
         * "item" is skipped too.
         */
        public void loadFavoris() {

            mItems.clear();


            for(int i = 0;i<nbFavorisMax;i++){
                String favoris_name = prefs.getString("favoris_name_"+i, "item");
                if(!favoris_name.equals("item")){
                    mItems.add(favoris_name);
                }


            }

            // Shares the list rather than copying it, so listItems follows later removals and
            // insertions.
            listItems = mItems;

            noBookmarks(mItems);
            notifyDataSetChanged();
        }

        public void remove(int position){
            mItems.remove(position);
            noBookmarks(mItems);
            notifyDataSetChanged();
        }

        public void removeFavorisPref(String item){

            final SharedPreferences.Editor editor = prefs.edit();
            int posPref = getPositionPreference(item);

            // -1 means no preference name matched, so nothing is removed and an error toast is
            // shown instead.
            if(posPref != -1){

                editor.remove("favoris_name_"+posPref);
                editor.remove("favoris_description_"+posPref);
                editor.remove("favoris_lat_"+posPref);
                editor.remove("favoris_lgn_"+posPref);

                // nbFavoris is a separate counter stored as a string and is decremented here;
                // nbFavorisMax, which bounds the scan, is not changed.
                int nbFavoris = Integer.parseInt(prefs.getString("nbFavoris", "0"));
                editor.putString("nbFavoris",String.valueOf(nbFavoris-1));
                editor.commit();
            }else{
                Toast.makeText(FavorisActivity.this, R.string.activity_favoris_dialog_erreur_position_favoris, Toast.LENGTH_LONG).show();
            }


        }

        public void insert(int position, String item) {
            mItems.add(position, item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int pos) {
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The id is simply the current position, so it changes whenever rows above are removed
            // or reinserted.
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Listeners and the holder are set up only for newly inflated rows; recycled rows
            // reuse them through the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item, parent, false);
                final View origView = convertView;
                convertView.findViewById(R.id.action_delete).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the position from the holder at click time, so a recycled row
                        // deletes the row it currently shows.
                        mListView.delete(((ViewHolder) origView.getTag()).position);
                    }
                });

                holder = new ViewHolder();
                assert convertView != null;
                holder.mTextView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.position = position;
            holder.mTextView.setText(mItems.get(position));
            holder.mTextView.setBackgroundColor(Color.parseColor(colorPrimary));
            mBackground.setBackgroundColor(Color.parseColor(colorPrimary));
            convertView.findViewById(R.id.sticky_bar_favoris).setBackgroundColor(Color.parseColor(colorPrimary));
            convertView.findViewById(R.id.activity_favoris_list).setBackgroundColor(Color.parseColor(colorSecondary));
            convertView.findViewById(R.id.swiping_layout).setBackgroundColor(Color.parseColor(colorSecondary));
            // Builds a new detector on each call and stores it in the shared field, so gestures
            // act on the views of the most recently drawn row.
            gestureDetector = new GestureDetector(FavorisActivity.this, new GestureListener(FavorisActivity.this,prefs, holder.mTextView,mBackground,convertView.findViewById(R.id.sticky_bar_favoris),convertView.findViewById(R.id.activity_favoris_list), mDrawerLayout, getActionBar()));
            mBackground.setOnTouchListener(FavorisActivity.this);
            mDrawerLayout.setOnTouchListener(FavorisActivity.this);

            return convertView;
        }

        /**
         * Caches the text view and the row's current position; getView updates the position every
         * time the row is bound.
         */
        private class ViewHolder {
            TextView mTextView;
            int position;
        }

    }

}
