/*
 * Searches the dict table by prefix: every edit of the search box, and every tap of the search
 * button, starts a background query for up to 30 words beginning with the typed text. The results,
 * minus words that repeat ignoring case, refill itemList and are shown through a new ItemAdapter.
 * The "not available" view appears only when a non-empty box yields no rows. A row can toggle its
 * word's favorite flag through updateFav, which changes itemList and the database together, or ask
 * the hosting DashboardActivity to speak the word.
 */
package com.obsario.tamildictionary;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class FragmentSearch extends Fragment {

    private static final String TAG = FragmentSearch.class.getSimpleName();
    public Context mContext;
    public RecyclerView mRecyclerView;
    public MeanType mt;
    public DBHelper db;
    public View txtNotAvailable;
    public ArrayList<DBTableWord> itemList;
    View dir_listing;
    public View windows;
    public EditText txtSearch;
    private ItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();

        windows = inflater.inflate(R.layout.fragment_search, container, false);
        mt = new MeanType();
        txtNotAvailable = windows.findViewById(R.id.txtNotAvailable);
        // Hidden at start so an empty box shows neither results nor the message.
        txtNotAvailable.setVisibility(View.GONE);

        db = new DBHelper(getActivity());

        View btnSearch = windows.findViewById(R.id.btnSearch);
        txtSearch = windows.findViewById(R.id.txtSearch);

        // Both the button and the text watcher pass the box's full current text, not the
        // CharSequence the watcher receives.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText(txtSearch.getText().toString());
            }
        });

        // onTextChanged fires on every edit, including one that empties the box, so clearing it
        // runs searchText with "" and empties the list.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText(txtSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRecyclerView = windows
                .findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // No adapter is attached until the first search finishes, so the list is blank when the
        // screen opens.
        itemList = new ArrayList<DBTableWord>();


        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, 0, 0, 0);
        dir_listing = windows.findViewById(R.id.layoutCon);
        dir_listing.setLayoutParams(buttonLayoutParams);

        return windows;
    }

    /**
     * A new task is made on each call because an AsyncTask instance can be executed only once.
     */
    public void searchText(String searchStr) {
        new LongOperation().execute(searchStr);
    }

    private class LongOperation extends AsyncTask<String, String, String> {

        // The query's rows; itemList, which the adapter reads, is only changed on the main thread.
        private ArrayList<DBTableWord> rows = new ArrayList<DBTableWord>();

        /**
         * params[0] is the search text. A prefix p becomes LIKE 'p%', so "ca" matches words
         * starting with "ca"; O'Neil becomes 'O''Neil%'. At most 30 rows come back, sorted
         * ignoring case.
         */
        @Override
        protected String doInBackground(String... params) {

            // Empty input runs no query, so clearing the box empties the list.
            if (!params[0].isEmpty()) {
                // single quotes are doubled to keep the SQL literal intact
                rows = db.selectActivity("SELECT * FROM dict WHERE word  LIKE '" + params[0].replace("'", "''") + "%' ORDER BY word COLLATE NOCASE LIMIT 30");
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // itemList is cleared and refilled in place, so the previous adapter, which holds the
            // same list object, sees the change too.
            itemList.clear();
            // checkExist scans only what has been added so far, so of "Bank" and "bank" the first
            // in sort order is kept; 30 rows cost at most 0+1+...+29 = 435 comparisons.
            for (int i = 0; i < rows.size(); i++) {
                if (!checkExist(rows.get(i).word)) {
                    itemList.add(rows.get(i));
                }
            }
            Log.e("Result Found", "" + itemList.size());
            if (itemList.size() == 0) {
                // Reads the box's text now, not the text the query used, and shows the message
                // only if that text is non-empty.
                if (!txtSearch.getText().toString().isEmpty()) {
                    txtNotAvailable.setVisibility(View.VISIBLE);
                } else {
                    txtNotAvailable.setVisibility(View.GONE);
                }
            } else {
                txtNotAvailable.setVisibility(View.GONE);
            }
            // Rebinding to a new adapter is what makes the refilled itemList appear.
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
     * Multiplies dp by densityDpi / 160: 8 dp at 320 dpi gives 16 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * pos indexes itemList, the list this adapter reads, and id selects the dict row. Unlike the
     * favorites screen the row stays in place and only its heart flips between red and grey; the
     * database write is what FragmentFavorite's reload later reads.
     */
    public void updateFav(String nval, int pos, int id) {

        itemList.get(pos).fav = nval;

        ContentValues cv1 = new ContentValues();
        cv1.put("fav", nval);
        // For id 7 the where clause is "id=7".
        db.update("dict", cv1, "id=" + id);

        adapter.notifyDataSetChanged();
    }

    /**
     * Compares word, ignoring case, with each entry in itemList and stops at the first match; an
     * empty list gives false.
     */
    public boolean checkExist(String word) {
        boolean isExist = false;

        for (int i = 0; i < itemList.size(); i++) {

            if (itemList.get(i).word.equalsIgnoreCase(word)) {
                isExist = true;
                break;
            }

        }

        return isExist;

    }

    /**
     * Binds DBTableWord entries to list_words rows and holds the list it is given, which is the
     * same object as itemList.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        private ArrayList<DBTableWord> items;
        private Context mContext;

        /**
         * Only mainView is stored; the other widgets are found through it on each bind.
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

            // A null entry skips binding, leaving the recycled row's old content.
            final DBTableWord item = items.get(position);
            final View row = customViewHolder.mainView;
            if (item != null) {

                ((TextView) row.findViewById(R.id.txtWord)).setText(capitalize(item.word));

                // txtRoman is hidden when rom is null or empty; mean and other are only checked
                // for emptiness, not for null.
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

                // The whole layoutSynonym block is toggled, not just the text view.
                if (item.other.isEmpty()) {
                    row.findViewById(R.id.layoutSynonym).setVisibility(View.GONE);
                } else {
                    row.findViewById(R.id.layoutSynonym).setVisibility(View.VISIBLE);
                    ((TextView) row.findViewById(R.id.txtSynonym)).setText(item.other);
                }

                // Any flag other than "1", ignoring case, shows the grey heart.
                if(item.fav.equalsIgnoreCase("1")){
                    ((ImageView)row.findViewById(R.id.imgFav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_red));
                } else {
                    ((ImageView)row.findViewById(R.id.imgFav)).setImageDrawable(getResources().getDrawable(R.drawable.fav_grey));
                }

                // The position captured at bind time is used as the index into itemList in
                // updateFav.
                row.findViewById(R.id.btnFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The flag is read at click time, so repeated taps alternate between
                        // sending "0" and "1".
                        if(item.fav.equalsIgnoreCase("1")){
                                updateFav("0", position, item.id);
                        } else {
                            updateFav("1", position, item.id);
                        }

                    }
                });

                // Speaks the stored word, not the capitalized text shown in the row.
                row.findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakWord(item.word);
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }

    }

    /**
     * Upper-cases the first char only when it is not already upper case: "bank" gives "Bank",
     * "Bank" is returned unchanged, and null or "" comes back as given.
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
     * Casts the host to DashboardActivity; a different host activity would throw
     * ClassCastException.
     */
    public void speakWord(String word){
        ((DashboardActivity)getActivity()).speakNow(word);
    }
}
