/*
 * Shows downloaded documents and courses in one list and lets the user open or remove them. Each
 * onStart rebuilds the list from the database through updateDownloadsList, which hides series
 * children, sums sizes, fills the adapter and switches between the list and the empty view.
 * Tapping a card navigates with the item's id. Swiping a card left deletes its files, clears its
 * download flags in the database, removes the row and rebuilds the list. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.jalsaza.forchildren.ui.downloads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.DownloadCardAdapter;
import com.jalsaza.forchildren.databinding.FragmentDownloadsBinding;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseDao;
import com.jalsaza.forchildren.models.CourseModule;
import com.jalsaza.forchildren.models.CourseSection;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.models.DocumentDao;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadsFragment extends BaseFragment implements DownloadCardAdapter.DownloadChosenListener {
    private static final String TAG = "DownloadsFragment";
    private FragmentDownloadsBinding binding;
    private DownloadCardAdapter _downloadCardAdapter;
    /**
     * Both drawables are loaded once in onCreateView and reused on every swipe frame; onChildDraw
     * draws nothing while either is null.
     */
    private Drawable _delIcon;
    private ColorDrawable _delBg;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDownloadsBinding.inflate(inflater, container, false);
        RelativeLayout root = binding.getRoot();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        binding.recycler.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip a full
        // layout pass on updates.
        binding.recycler.setHasFixedSize(true);

        _downloadCardAdapter = new DownloadCardAdapter(this);

        binding.recycler.setAdapter(_downloadCardAdapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(binding.recycler);

        _delIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_delete_forever_48, null);
        _delBg = new ColorDrawable(getResources().getColor(R.color.red_700));

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        defaultActionBar();
        // Rebuilding on every start picks up downloads and deletions made while another screen was
        // showing.
        updateDownloadsList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // updateDownloadsList checks for this null before touching any view.
        binding = null;
    }

    @Override
    public void onDocumentChosen(Document item) {
        NavController navController = Navigation.findNavController(binding.getRoot());

        Bundle bundle = new Bundle();
        // Only the id is passed, as a string under the key "doc_id"; onCourseChosen does the same
        // under "course_id".
        bundle.putString("doc_id", item.getId());

        navController.navigate(R.id.action_subnav_downloads_downloads_to_document_navigation, bundle);
    }

    @Override
    public void onCourseChosen(Course item) {
        NavController navController = Navigation.findNavController(binding.getRoot());

        Bundle bundle = new Bundle();
        bundle.putString("course_id", item.getId());

        navController.navigate(R.id.action_subnav_downloads_downloads_to_course_navigation, bundle);
    }

    /**
     * Reloads both lists from the database, newest download first, and pushes them with their size
     * strings into the adapter; runs on start and after each swipe delete.
     */
    private void updateDownloadsList() {
        List<Document> docs = daoSession.getDocumentDao().queryBuilder().where(DocumentDao.Properties.DocIsDownloaded.eq(true)).orderDesc(DocumentDao.Properties.DownloadDate).list();

        // filter out series children
        List<String> series = new ArrayList<>();
        // Collects the ids of downloaded series parents first, so the second loop can test each
        // document against the full set.
        for(Document d : docs) {
            if(d.getIsSeries()) {
                series.add(d.getId());
            }
        }
        List<Document> seriesChildren = new ArrayList<>();
        for (Document d : docs) {
            // A child is hidden when its parent id joined to its server with "-" equals a
            // collected id; for example seriesParent "42" on server "s1" is hidden only if a
            // downloaded series has id "42-s1". Children whose parent is not downloaded stay
            // visible.
            if(d.getSeriesParent() != null && series.contains(d.getSeriesParent() + "-" + d.getServer())) {
                seriesChildren.add(d);
            }
        }
        if(seriesChildren.size() > 0) {
            docs.removeAll(seriesChildren);
        }

        // Computed after filtering, so files of hidden series children do not count toward the
        // documents size.
        String docsSize = getDocsTotalSizeString(docs, getContext());

        List<Course> courses = daoSession.getCourseDao().queryBuilder().where(CourseDao.Properties.IsDownloaded.eq(true)).orderDesc(CourseDao.Properties.DownloadDate).list();

        String coursesSize = getCoursesTotalSizeString(courses, getContext());

        _downloadCardAdapter.setItems(docs, docsSize, courses, coursesSize);

        if(binding != null) {
            // Swapping in the same adapter makes RecyclerView treat all data as changed and rebind
            // every row; false keeps the existing views for reuse. When binding is null the
            // adapter data is still updated.
            binding.recycler.swapAdapter(_downloadCardAdapter, false);
            if (
                (docs != null && docs.size() > 0) ||
                (courses != null && courses.size() > 0)
            ) {
                binding.empty.setVisibility(View.GONE);
                binding.recycler.setVisibility(View.VISIBLE);
            } else {
                binding.recycler.setVisibility(View.GONE);
                binding.empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sums the real on-disk length of each document file; a document with no path or a missing
     * file adds zero. A null list gives the bare string "0". Formatter turns the byte total into a
     * short string with a unit, such as "1.5 MB".
     */
    private String getDocsTotalSizeString(List<Document> docs, Context context) {
        if(docs == null) return "0";
        long totalSize = 0;
        for (Document d : docs) {
            if(d.getDocFilePath() != null) {
                File f = new File(d.getDocFilePath());
                if(f.exists()) {
                    totalSize += f.length();
                }
            }
        }

        return Formatter.formatShortFileSize(context, totalSize);
    }

    /**
     * Unlike the document total, this sums the filesize stored on each Course record instead of
     * reading the disk, so it can differ from what the course files actually occupy.
     */
    private String getCoursesTotalSizeString(List<Course> courses, Context context) {
        if(courses == null) return "0";
        long totalSize = 0;
        for (Course c : courses) {
            totalSize += c.getFilesize();
        }

        return Formatter.formatShortFileSize(context, totalSize);
    }

    /**
     * No drag directions and only left swipes; onMove returns false so rows are never reordered.
     */
    private final ItemTouchHelper.SimpleCallback swipeToDeleteCallback = new ItemTouchHelper.SimpleCallback(0,  ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // Type and position are read before any change, since removing the row shifts later
            // positions.
            final int itemType = viewHolder.getItemViewType();
            final int position = viewHolder.getAdapterPosition();

            if(itemType == DownloadCardAdapter.TYPE_DOCUMENT_ITEM) {
                Document doc = _downloadCardAdapter.getDocItem(position);

                // A failed file delete is only logged; the record is still marked as not
                // downloaded.
                if(doc.getDocFilePath() != null) {
                    File physicalFile = new File(doc.getDocFilePath());
                    if (physicalFile.exists()) {
                        if (!physicalFile.delete()) {
                            Log.w(TAG, "Failed to delete file: " + doc.getDocFilePath());
                        }
                    }
                }

                doc.setDocFilePath(null);
                doc.setDocIsDownloaded(false);
                doc.setDownloadDate(null);

                // Writes the updated record in its own transaction, replacing the stored row with
                // the same key.
                daoSession.getDocumentDao().insertOrReplaceInTx(doc);

                if(doc.getIsSeries()) {
                    // Children are matched by server and by seriesParent equal to the parent's id
                    // on the server, so removing a series also clears each child's file and flags.
                    List<Document> childDocs = daoSession.getDocumentDao().queryBuilder()
                            .where(
                                DocumentDao.Properties.Server.eq(doc.getServer()),
                                DocumentDao.Properties.SeriesParent.eq(doc.getIdOnServer())
                            )
                            .list();

                    for(Document child : childDocs) {
                        if(child.getDocFilePath() != null) {
                            File physicalFile = new File(child.getDocFilePath());
                            if (physicalFile.exists()) {
                                if (!physicalFile.delete()) {
                                    Log.w(TAG, "Failed to delete file: " + child.getDocFilePath());
                                }
                            }
                        }

                        child.setDocFilePath(null);
                        child.setDocIsDownloaded(false);
                        child.setDownloadDate(null);

                        daoSession.getDocumentDao().insertOrReplaceInTx(child);
                    }
                }
            } else if(itemType == DownloadCardAdapter.TYPE_COURSE_ITEM) {
                Course course = _downloadCardAdapter.getCourseItem(position);

                // The course's whole files directory is removed, including any nested folders.
                File cacheFolder = CourseModule.getCourseFilesDirectory(viewHolder.itemView.getContext(), course.getId());
                deleteRecursive(cacheFolder);

                // Each module's isContentProcessed flag is reset and saved, so the stored flags no
                // longer claim content whose files are now gone.
                for(CourseSection section : course.getSections()) {
                    for(CourseModule module : section.getModules()) {
                        module.setIsContentProcessed(false);
                        daoSession.getCourseModuleDao().insertOrReplaceInTx(module);
                    }
                }

                course.setIsDownloaded(false);
                course.setDownloadDate(null);

                daoSession.getCourseDao().insertOrReplaceInTx(course);
            }

            // The row is removed and animated out first; updateDownloadsList then reloads both
            // lists, which now exclude the deleted item, and refreshes the sizes.
            _downloadCardAdapter.removeItem(itemType, position);
            _downloadCardAdapter.notifyItemRemoved(position);
            updateDownloadsList();

            Snackbar snackbar = Snackbar.make(binding.recycler, R.string.download_deleted, Snackbar.LENGTH_SHORT);
            snackbar.setAnchorView(main.navView);
            snackbar.show();
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // super moves the item view by dX; the code below paints the delete background and
            // icon on the same canvas.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            if(_delBg == null || _delIcon == null) return;

            View itemView = viewHolder.itemView;

            // Negative dX means a leftward swipe. With a right edge of 1080 and dX of -300, left
            // is 1080 - 300 - 20 = 760, so the red strip is 320 px wide and reaches 20 px under
            // the moving card.
            if (dX < 0) {
                // draw the background
                int left = itemView.getRight() + (int)dX - 20; // 20 = buffer
                _delBg.setBounds(left, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            } else {
                _delBg.setBounds(0,0,0,0);
            }
            _delBg.draw(c);

            // x increases left to right, y increases top to bottom
            // calculate the icon position
            int padding = (itemView.getHeight() - _delIcon.getIntrinsicHeight()) / 2;
            int iconTop = itemView.getTop() + (itemView.getHeight() - _delIcon.getIntrinsicHeight()) / 2;
            int iconBottom = iconTop + _delIcon.getIntrinsicHeight();

            if (dX < 0) {
                // right to left
                int iconRight = itemView.getRight() - padding;
                int iconLeft = itemView.getRight() - padding - _delIcon.getIntrinsicWidth();

                _delIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

                // draw the background
                int left = itemView.getRight() + (int)dX - 20; // 20 = buffer
                _delBg.setBounds(left, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            } else {
                // set empty for no drawings
                _delBg.setBounds(0,0,0,0);
            }

            // draw
            _delBg.draw(c);
            // The icon is drawn after the background so it stays visible on top of the red.
            _delIcon.draw(c);
        }
    };

    /**
     * Deletes entries depth first before the folder itself, because File.delete fails on a
     * directory that still has entries. A plain file skips the loop and is deleted directly; a
     * path that does not exist fails delete and is only logged.
     */
    private void deleteRecursive(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if(files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }

        if(!folder.delete()) {
            Log.w(TAG, "Failed to delete: " + folder.getAbsolutePath());
        } else {
            Log.i(TAG, "Deleted: " + folder.getAbsolutePath());
        }
    }
}
