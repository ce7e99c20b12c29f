/*
 * Lists the rows of the wod table, filling it through WordOfDayAlarm.createWOD when it is found
 * empty on creation. onCreateView loads the table on the main thread and sets the adapter;
 * setMenuVisibility reloads it in a background task each time the fragment becomes visible. The
 * screen reuses the fragment_favorite and list_words layouts but hides each row's favorite button,
 * leaving only the speak button, which calls the hosting DashboardActivity. ctx, set by the
 * one-argument constructor, is used only if db is still null when the background task runs.
 */
package com.obsario.tamildictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsario.tamildictionary.utility.DBHelper;
import com.obsario.tamildictionary.utility.DBTableWord;
import com.obsario.tamildictionary.utility.MeanType;

import java.util.ArrayList;

public class FragmentWOD extends Fragment {

    private static final String TAG = FragmentWOD.class.getSimpleName();
    public Context mContext;
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    public Context ctx;
    public RecyclerView mRecyclerView;
    public MeanType mt;
    public DBHelper db;
    public TextView txtNotAvailable;
    public ArrayList<DBTableWord> itemList;
    RelativeLayout.LayoutParams buttonLayoutParams;
    View dir_listing;
    public View windows;
    private ItemAdapter adapter;

    /**
     * The lint suppression allows a fragment constructor with arguments; Android re-creates
     * fragments through the no-argument constructor, which leaves ctx null.
     */
    @SuppressLint("ValidFragment")
    public FragmentWOD(Context _ctx){
        ctx = _ctx;
    }

    public static FragmentWOD getInstance(Context ctx){
        return new FragmentWOD(ctx);
    }

    /**
     * The constructor the framework uses when it re-creates the fragment.
     */
    public FragmentWOD(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_favorite, container, false);

        mt = new MeanType();
        txtNotAvailable = windows.findViewById(R.id.txtNotAvailable);
        txtNotAvailable.setVisibility(View.GONE);

        db = new DBHelper(getActivity().getApplicationContext());

        mRecyclerView = windows
                .findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, 0, 0, 0);
        dir_listing = windows.findViewById(R.id.layoutCon);
        dir_listing.setLayoutParams(buttonLayoutParams);

        // Sorted by word, ignoring case.
        itemList = db.selectActivity("SELECT * FROM wod ORDER BY word COLLATE NOCASE");

        // fill the word-of-the-day table when it is still empty
        if(itemList.size() == 0){
            // The table is read again after createWOD; if it is still empty, the message below is
            // shown.
            WordOfDayAlarm.createWOD(getActivity());
            itemList = db.selectActivity("SELECT * FROM wod ORDER BY word COLLATE NOCASE");
        }

        if(itemList.size() == 0){
            txtNotAvailable.setVisibility(View.VISIBLE);
        } else {
            txtNotAvailable.setVisibility(View.GONE);
        }

        adapter = new ItemAdapter(mContext, itemList);
        mRecyclerView.setAdapter(adapter);


        return windows;
    }

    /**
     * If this runs before onCreateView, db is still null and the task builds one from ctx instead.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {

            new LongOperation().execute("");
        }
    }

    private class LongOperation extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params) {

            // ctx is null when the fragment was made with the no-argument constructor.
            if(db == null){
                db = new DBHelper(ctx);
            }

            // The result replaces itemList here, and onPostExecute reads it afterwards on the main
            // thread.
            itemList = db.selectActivity("SELECT * FROM wod ORDER BY word COLLATE NOCASE");

            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            Log.e("Result Found", "" + itemList.size());
            if (itemList.size() == 0) {
                txtNotAvailable.setVisibility(View.VISIBLE);
            } else {
                txtNotAvailable.setVisibility(View.GONE);
            }
            // A new adapter is needed because itemList now points to a new list that the old
            // adapter does not hold.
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
     * Scales dp by densityDpi / 160: 12 dp at 240 dpi gives 18 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Binds wod entries to list_words rows the same way the other screens do, but with no favorite
     * toggle.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder>{

        private ArrayList<DBTableWord> items;
        private Context mContext;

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

            // A null entry skips every step below, so the recycled row keeps its old content.
            final DBTableWord item = items.get(position);

            final View row = customViewHolder.mainView;
            if (item != null) {

                ((TextView) row.findViewById(R.id.txtWord)).setText(capitalize(item.word));

                // txtRoman is shown only for non-null, non-empty rom; mean and other are checked
                // only for emptiness.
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

                // The whole layoutSynonym container is hidden when other is empty.
                if (item.other.isEmpty()) {
                    row.findViewById(R.id.layoutSynonym).setVisibility(View.GONE);
                } else {
                    row.findViewById(R.id.layoutSynonym).setVisibility(View.VISIBLE);
                    ((TextView) row.findViewById(R.id.txtSynonym)).setText(item.other);
                }

                // The favorite button is hidden, so no row on this screen changes fav.
                row.findViewById(R.id.btnFav).setVisibility(View.GONE);
                View v = row.findViewById(R.id.btnSpeak);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakWord(item.word);
                    }
                });
                // The cast requires btnSpeak's parent in list_words to be a RelativeLayout,
                // otherwise ClassCastException; its margins are then set to zero.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
                params.setMargins(0,0,0,0);
                v.setLayoutParams(params);
            }

        }

        @Override
        public int getItemCount() {
            return (null != items ? items.size() : 0);
        }

    }

    /**
     * Capitalizes the first char unless it is already upper case: "rain" gives "Rain"; null and ""
     * are returned unchanged.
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
     * Requires the host to be a DashboardActivity; any other host throws ClassCastException on the
     * cast.
     */
    public void speakWord(String word){
        ((DashboardActivity)getActivity()).speakNow(word);
    }
}
