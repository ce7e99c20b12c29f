/*
 * Shows the words flagged as favorites in the dict table as a list, and lets the user unflag them
 * or hear them spoken. onCreateView builds the view and runs the fav='1' query once on the main
 * thread. setMenuVisibility runs the same query in a background task each time the fragment
 * becomes visible, and that task swaps in a new list and a new adapter. itemList and adapter are
 * shared by the rows and updateFav: a heart tap calls updateFav, which edits itemList in place,
 * writes the flag to the database and redraws the list.
 */
package com.obsario.tamildictionary;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsario.tamildictionary.utility.DBHelper;
import com.obsario.tamildictionary.utility.DBTableWord;
import com.obsario.tamildictionary.utility.MeanType;

import java.util.ArrayList;

public class FragmentFavorite extends Fragment {

    private static final String TAG = FragmentFavorite.class.getSimpleName();
    public Context mContext;
    public RecyclerView mRecyclerView;
    public MeanType mt;
    public DBHelper db;
    public TextView txtNotAvailable;
    public ArrayList<DBTableWord> itemList;
    RelativeLayout.LayoutParams buttonLayoutParams;
    View dir_listing;
    public View windows;
    public EditText txtSearch;
    private ItemAdapter adapter;
    private String unit_dist, unit_wt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is the application context and is used for the layout manager and adapter,
        // while DBHelper is built from the activity itself.
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_favorite, container, false);

        mt = new MeanType();
        txtNotAvailable = windows.findViewById(R.id.txtNotAvailable);
        // Hidden until the query below shows whether there is anything to list.
        txtNotAvailable.setVisibility(View.GONE);

        db = new DBHelper(getActivity());

        mRecyclerView = windows
                .findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Wrap-content params with zero margins replace the params that layoutCon had in the
        // inflated layout.
        buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, 0, 0, 0);
        dir_listing = windows.findViewById(R.id.layoutCon);
        dir_listing.setLayoutParams(buttonLayoutParams);

        // itemList holds whatever selectActivity returns, which may be null.
        itemList = db.selectActivity("SELECT * FROM dict WHERE fav='1' ORDER BY word COLLATE NOCASE");

        // A null result and an empty list both show the message; itemList is still handed to the
        // adapter, whose getItemCount reports 0 for null.
        if (itemList == null || itemList.size() == 0) {
            txtNotAvailable.setVisibility(View.VISIBLE);
        } else {
            txtNotAvailable.setVisibility(View.GONE);
        }

        adapter = new ItemAdapter(mContext, itemList);
        mRecyclerView.setAdapter(adapter);


        return windows;
    }

    /**
     * Each call with visible true reloads favorites from the database, so flags changed through
     * FragmentSearch.updateFav show up here.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {

            // The empty string argument is never read by doInBackground.
            new LongOperation().execute("");
        }
    }

    /**
     * The query runs in doInBackground and its result reaches the views in onPostExecute; the rows
     * travel through the rows field, not through the String result.
     */
    private class LongOperation extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
         * main thread.
         */
        private ArrayList<DBTableWord> rows;

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread, so the rows replace itemList only in onPostExecute, on
            // the main thread, where updateFav changes it.
            rows = db.selectActivity("SELECT * FROM dict WHERE fav='1' ORDER BY word COLLATE NOCASE");

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // From here on updateFav indexes into this new list, and the new adapter below reads
            // the same list.
            itemList = rows;
            Log.e("Result Found", "" + itemList.size());
            if (itemList.size() == 0) {
                txtNotAvailable.setVisibility(View.VISIBLE);
            } else {
                txtNotAvailable.setVisibility(View.GONE);
            }
            // A new adapter is needed because the old one still holds a reference to the list that
            // itemList pointed to before.
            adapter = new ItemAdapter(mContext, itemList);
            mRecyclerView.setAdapter(adapter);


        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }

    /**
     * Scales dp by densityDpi / DENSITY_DEFAULT (160): 10 dp at 480 dpi gives 10 * 3.0 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * nval is the new flag ("0" or "1"), pos the row's index in itemList and id the dict row id.
     * The list changes first, then the database, then every row is redrawn; because the adapter
     * holds the same list object as itemList, no new adapter is needed.
     */
    public void updateFav(String nval, int pos, int id) {

        // an unfavorited word leaves this list
        if (nval.equalsIgnoreCase("0")) {
            // Removal shifts later rows up: removing index 2 from five rows moves the old index 3
            // to 2, and notifyDataSetChanged rebinds the rows so each listener captures its new
            // position.
            itemList.remove(pos);
        } else {
            // A "1" keeps the item and only changes its flag, which turns its heart red on rebind.
            itemList.get(pos).fav = nval;
        }

        ContentValues cv1 = new ContentValues();
        cv1.put("fav", nval);
        // The where clause is the id as text, so id 42 gives "id=42".
        db.update("dict", cv1, "id=" + id);

        adapter.notifyDataSetChanged();
    }

    /**
     * Binds DBTableWord entries to list_words rows. It keeps the list reference it is given, so
     * edits made through itemList show after notifyDataSetChanged.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        private ArrayList<DBTableWord> items;
        private Context mContext;

        /**
         * Only mainView is kept; every other widget is looked up from it on each bind.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {

            public View mainView;

            public CustomViewHolder(View itemView) {
                super(itemView);
                this.mainView = itemView.findViewById(R.id.mainView);
            }
        }

        public ItemAdapter(Context context, ArrayList<DBTableWord> items) {
            this.items = items;
            this.mContext = context;
        }

        @Override
        public ItemAdapter.CustomViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_words, null);
            return new ItemAdapter.CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(
                final ItemAdapter.CustomViewHolder customViewHolder, final int position) {

            // A null entry skips all binding, so the recycled row keeps whatever it showed before.
            final DBTableWord item = items.get(position);
            final View row = customViewHolder.mainView;
            if (item != null) {

                ((TextView) row.findViewById(R.id.txtWord)).setText(capitalize(item.word));

                // Romanized text is optional: null or empty hides txtRoman; mean and other get no
                // null check, only an emptiness check.
                if (item.rom != null && !item.rom.isEmpty()) {
                    ((TextView) row.findViewById(R.id.txtRoman)).setText(capitalize(item.rom));
                    row.findViewById(R.id.txtRoman).setVisibility(View.VISIBLE);
                } else {
                    row.findViewById(R.id.txtRoman).setVisibility(View.GONE);
                }

                if (!item.mean.isEmpty()) {
                    ((TextView) row.findViewById(R.id.txtMeanings)).setText(item.mean);
                    row.findViewById(R.id.txtMeanings).setVisibility(View.VISIBLE);
                } else {
                    row.findViewById(R.id.txtMeanings).setVisibility(View.GONE);
                }

                // The whole layoutSynonym container is hidden or shown, not just its text view.
                if (item.other.isEmpty()) {
                    row.findViewById(R.id.layoutSynonym).setVisibility(View.GONE);
                } else {
                    row.findViewById(R.id.layoutSynonym).setVisibility(View.VISIBLE);
                    ((TextView) row.findViewById(R.id.txtSynonym)).setText(item.other);
                }


                // The flag is compared as a string, ignoring case; any value other than "1" shows
                // the grey heart.
                if (item.fav.equalsIgnoreCase("1")) {
                    ((ImageView) row.findViewById(R.id.imgFav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_red));
                } else {
                    ((ImageView) row.findViewById(R.id.imgFav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_grey));
                }

                // The position captured here is fixed at bind time and passed to updateFav as an
                // index into itemList.
                row.findViewById(R.id.btnFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // item.fav is read at click time, so the button toggles; on this screen
                        // every item starts as "1", so the first tap sends "0" and the row is
                        // removed.
                        if (item.fav.equalsIgnoreCase("1")) {
                            updateFav("0", position, item.id);
                        } else {
                            updateFav("1", position, item.id);
                        }
                    }
                });

                row.findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakWord(item.word);
                    }
                });

            }

        }

        /**
         * Returning 0 for null is what lets onCreateView hand over a null itemList.
         */
        @Override
        public int getItemCount() {
            return (null != items ? items.size() : 0);
        }

    }

    /**
     * Upper-cases only the first char unless it is already upper case: "apple" becomes "Apple",
     * "Apple" is returned as is, and "1st" is rebuilt unchanged since toUpperCase('1') is '1'.
     * Null and "" are returned as they are.
     */
    public static String capitalize(String str)
    {
        if(str == null) return str;
        if(str.length() > 0) {
            char[] ch = new char[1];
            str.getChars(0, 1, ch, 0);
            if(Character.isUpperCase(ch[0]))
                return str;
            else
                return (new StringBuilder(str.length())).append(Character.toUpperCase(ch[0])).append(str.toCharArray(), 1, str.length() - 1).toString();
        } else {
            return str;
        }
    }

    /**
     * Casts the host to DashboardActivity, so any other host activity throws ClassCastException
     * here.
     */
    public void speakWord(String word){
        ((DashboardActivity)getActivity()).speakNow(word);
    }
}
