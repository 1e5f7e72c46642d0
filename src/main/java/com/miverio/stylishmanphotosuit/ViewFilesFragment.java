/*
 * Lists the .jpg files saved in an app-named folder on external storage in a two-column staggered
 * grid, and opens Share_Activity with the tapped file's path. The path list, adapter and views are
 * static, so the static update method can add or remove a path from anywhere and switch between
 * the grid and an empty-state image. onCreateView rebuilds the list from disk every time it runs.
 */
package com.miverio.stylishmanphotosuit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class ViewFilesFragment extends Fragment {
    /**
     * Kept static so update can reach them without an instance; they refer to whichever view was
     * created last.
     */
    public static ViewFilesAdapter viewFilesAdapter;
    static RecyclerView filesRecycler;
    public static ImageView emptyImage;
    public static Context activityContext;
    public static ArrayList<String> filePaths = new ArrayList<>();
    int screenWidth,screenHeight;
    File storageDir;
    ConnectionDetector connectionDetector;
    boolean isOnline;

    /**
     * A delete removes only the first matching path string, and an add appends without checking
     * for duplicates. The list changes before the try block, so the change persists even when the
     * views are absent and the UI step is skipped.
     */
    public static void update(String filename,boolean delete) {
        if (delete) {
            filePaths.remove(filename);
        } else {
            filePaths.add(filename);
        }
        try {
            if(filePaths.size()==0){
                viewFilesAdapter.notifyDataSetChanged();
                filesRecycler.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }else{
                Log.e("calling","from second");
                filesRecycler.setVisibility(View.VISIBLE);
                viewFilesAdapter.notifyDataSetChanged();
                emptyImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // views may not exist yet
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view, container, false);

        activityContext = getActivity();

        connectionDetector = new ConnectionDetector(activityContext);
        isOnline = connectionDetector.isConnectingToInternet();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The static list outlives each view, so without this clear every rescan would append
        // duplicates.
        filePaths.clear();

        // The folder is the external storage root plus "/" and the app_name string.
        storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        Log.e("  dates "," Last modifyed date ---------"+new java.sql.Date(storageDir.lastModified()).toString());

        // Only .jpg files directly in the app-named folder are listed; a missing or unreadable
        // folder leaves the list empty and shows the empty image.
        if (storageDir.isDirectory()) {
            String[] children = storageDir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                if(children[i].endsWith(".jpg")){
                    filePaths.add(storageDir.toString()+ "/" + children[i]);
                }
            }
        }
        filesRecycler = (RecyclerView) view.findViewById(R.id.card_recycler_view2);
        emptyImage = (ImageView)view.findViewById(R.id.image);
        // The empty image is a square two thirds of the screen width, for example 720 px on a 1080
        // px screen.
        emptyImage.getLayoutParams().width = (int)(screenWidth/1.5f);
        emptyImage.getLayoutParams().height = (int)(screenWidth/1.5f);

        viewFilesAdapter = new ViewFilesAdapter(activityContext);
        filesRecycler.setHasFixedSize(true);
        StaggeredGridLayoutManager mGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        filesRecycler.setLayoutManager(mGridLayoutManager);
        filesRecycler.setAdapter(viewFilesAdapter);

        filesRecycler.addOnItemTouchListener(new RecyclerTouchListener(activityContext, filesRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Intent intent = new Intent(activityContext,Share_Activity.class);
                // Passes the absolute file path under the "temp_savedPath" extra.
                intent.putExtra("temp_savedPath",filePaths.get(position));
                startActivity(intent);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Applies the same grid-versus-empty rule that update uses.
        if(filePaths.size()==0){
            filesRecycler.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }else{
            Log.e("calling","from second");
            filesRecycler.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the outer static filePaths directly, so the item count and contents follow that list;
     * any change to it needs notifyDataSetChanged.
     */
    public class ViewFilesAdapter extends RecyclerView.Adapter<ViewFilesAdapter.FileViewHolder> {

        private final Random random;
        private SparseArray<Double> scaleCache = new SparseArray<>();
        private Context context;

        public class FileViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnail;

            public FileViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.img_android1);
            }
        }

        public ViewFilesAdapter(Context context) {
            this.context = context;
            random = new Random();
        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        @Override
        public void onBindViewHolder(ViewFilesAdapter.FileViewHolder holder, int position) {
            // Height is SplashActivity.screenWidth / 2.5, for example 432 px on a 1080 px screen,
            // so SplashActivity must have set that value.
            holder.thumbnail.getLayoutParams().height = (int) (SplashActivity.screenWidth/2.5);
            // Glide is tied to this fragment's lifecycle and loads from the file path; it shows
            // ic_stub while loading and ic_launcher if the load fails.
            Glide.with(ViewFilesFragment.this)
                    .load(filePaths.get(position))
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_launcher)
                    .into(holder.thumbnail);
            Log.e("TAG","Count "+filePaths+" count tt"+position);
        }

        @Override
        public ViewFilesAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_viewfiles, parent, false);

            return new ViewFilesAdapter.FileViewHolder(view);
        }
    }
}
