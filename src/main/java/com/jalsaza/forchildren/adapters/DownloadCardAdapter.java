/*
 * Lays out downloaded courses and documents in one RecyclerView. The top summary header comes
 * first, then a course section header with its course cards, then a document section header with
 * its document cards; a section is left out when its list is null or empty. All position
 * arithmetic rests on getCourseHeaderPosition and getDocHeaderPosition: an item's list index is
 * its position minus its section header's position minus one, used alike for binding, lookups,
 * removal and clicks. View holders report taps to onItemClick, which resolves the row to a course
 * or document for the DownloadChosenListener.
 */
package com.jalsaza.forchildren.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.Document;
import com.jalsaza.forchildren.ui.downloads.DownloadCourseCardViewHolder;
import com.jalsaza.forchildren.ui.downloads.DownloadCourseHeaderViewHolder;
import com.jalsaza.forchildren.ui.downloads.DownloadDocCardViewHolder;
import com.jalsaza.forchildren.ui.downloads.DownloadDocHeaderViewHolder;
import com.jalsaza.forchildren.ui.downloads.DownloadHeaderViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DownloadCardAdapter extends RecyclerView.Adapter implements ViewHolderClickListener {

    private static final String TAG = "DownloadCardAdapter";

    /**
     * These values are both the adapter view types and the keys onCreateViewHolder switches on;
     * getItemViewType must return only these.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_COURSE_HEADER = 1;
    public static final int TYPE_COURSE_ITEM = 2;
    public static final int TYPE_DOCUMENT_HEADER = 3;
    public static final int TYPE_DOCUMENT_ITEM = 4;


    private List<Document> _docList;
    private List<Course> _courseList;
    private String _docsSizeStr;
    private String _coursesSizeStr;

    private final DownloadChosenListener _downloadChosenListener;

    public DownloadCardAdapter(DownloadChosenListener downloadChosenListener){
        _downloadChosenListener = downloadChosenListener;
    }

    /**
     * The two size strings are shown unchanged in the section headers. Every position changes with
     * the lists, so the whole data set is invalidated.
     */
    public void setItems(List<Document> docItems, String docsSize, List<Course> courseItems, String coursesSize) {
        _docList = docItems;
        _docsSizeStr = docsSize;
        _courseList = courseItems;
        _coursesSizeStr = coursesSize;
        notifyDataSetChanged();
    }

    /**
     * With 3 courses the document header sits at 5, so position 6 gives index 6 - 5 - 1 = 0. The
     * caller must pass a position inside the document section.
     */
    public Document getDocItem(int itemPosition) {
        if(getDocHeaderPosition() == null)
            return null;
        int index = itemPosition - getDocHeaderPosition() - 1;
        return _docList.get(index);
    }

    public Course getCourseItem(int itemPosition) {
        if(getCourseHeaderPosition() == null)
            return null;
        int index = itemPosition - getCourseHeaderPosition() - 1;
        return _courseList.get(index);
    }

    /**
     * The item is removed only from the backing list, and this method does not notify its row. The
     * header is reported removed only when its section became empty, which also shifts later rows.
     * For example, with 1 course and 2 documents the document header moves from 3 to 1.
     */
    public void removeItem(int viewType, int itemPosition) {
        if(viewType == TYPE_COURSE_ITEM) {
            Integer headerPosition = getCourseHeaderPosition();
            if(headerPosition == null)
                return;
            int index = itemPosition - headerPosition - 1;
            _courseList.remove(index);
            if(_courseList.isEmpty())
                notifyItemRemoved(headerPosition);
        }
        if(viewType == TYPE_DOCUMENT_ITEM) {
            Integer headerPosition = getDocHeaderPosition();
            if(headerPosition == null)
                return;
            int index = itemPosition - headerPosition - 1;
            _docList.remove(index);
            if(_docList.isEmpty())
                notifyItemRemoved(headerPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type has its own layout and holder. All holders get this adapter as their
        // click listener.
        if(viewType == TYPE_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.cell_download_header_card, parent, false);
            return new DownloadHeaderViewHolder(v, this);
        } else if(viewType == TYPE_COURSE_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.cell_download_course_header_card, parent, false);
            return new DownloadCourseHeaderViewHolder(v, this);
        } else if(viewType == TYPE_COURSE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.cell_download_course_card, parent, false);
            return new DownloadCourseCardViewHolder(v, this);
        } else if(viewType == TYPE_DOCUMENT_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.cell_download_doc_header_card, parent, false);
            return new DownloadDocHeaderViewHolder(v, this);
        } else if(viewType == TYPE_DOCUMENT_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.cell_download_doc_card, parent, false);
            return new DownloadDocCardViewHolder(v, this);
        }
        // Reached only for a type outside the five constants.
        throw new RuntimeException("No viewType matching " + viewType + ".");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Resources resources = holder.itemView.getResources();
        // Download Header
        if (holder instanceof DownloadHeaderViewHolder) {
            final DownloadHeaderViewHolder vh = (DownloadHeaderViewHolder) holder;
            // A null list shows a count of "0", so the summary still binds when only one list was
            // given.
            String courseCount = _courseList == null ? "0": String.valueOf(_courseList.size());
            String docCount = _docList != null? String.valueOf(_docList.size()): "0";
            vh.summary.setText(resources.getString(R.string.download_results_for, courseCount, docCount));
        } else if (holder instanceof DownloadCourseHeaderViewHolder) {
            final DownloadCourseHeaderViewHolder vh = (DownloadCourseHeaderViewHolder) holder;
            vh.size.setText(resources.getString(R.string.downloads_size, _coursesSizeStr));
        } else if (holder instanceof DownloadCourseCardViewHolder) {
            final DownloadCourseCardViewHolder vh = (DownloadCourseCardViewHolder) holder;
            // No course section means there is no index to compute, so the holder is left unbound.
            if(getCourseHeaderPosition() == null)
                return;
            int index = position - getCourseHeaderPosition() - 1;
            Course downloadCourse = _courseList.get(index);
            vh.title.setText(downloadCourse.getTitle());
            // Without a thumbnail URL the placeholder drawable itself is loaded, so a recycled
            // card never keeps another course's image.
            if (downloadCourse.getListViewThumbnailUrl() != null)
                Picasso.get().load(downloadCourse.getListViewThumbnailUrl()).placeholder(R.drawable.bg_doc_item).fit().centerCrop().into(vh.image);
            else
                Picasso.get().load(R.drawable.bg_doc_item).into(vh.image);

            if(!downloadCourse.isCompleted())
                vh.completedIcon.setVisibility(View.GONE);
            else
                vh.completedIcon.setVisibility(View.VISIBLE);

            vh.accessed.setText(resources.getString(R.string.download_item_last_accessed, downloadCourse.getLastAccessedDisplay(resources)));
            vh.size.setText(resources.getString(R.string.download_item_size, downloadCourse.getFilesizeDisplay(vh.itemView.getContext())));
            // The completion text is cleared as well as hidden, because the holder may be reused
            // for a completed course.
            if(downloadCourse.isCompleted()) {
                vh.completed.setText(resources.getString(R.string.download_item_completed, downloadCourse.getCompletionDateDisplay(resources)));
                vh.completed.setVisibility(View.VISIBLE);
            } else {
                vh.completed.setVisibility(View.GONE);
                vh.completed.setText("");
            }
        } else if (holder instanceof DownloadDocHeaderViewHolder) {
            final DownloadDocHeaderViewHolder vh = (DownloadDocHeaderViewHolder) holder;
            vh.size.setText(resources.getString(R.string.downloads_size, _docsSizeStr));
        } else if (holder instanceof DownloadDocCardViewHolder) {
            final DownloadDocCardViewHolder vh = (DownloadDocCardViewHolder) holder;
            if(getDocHeaderPosition() == null)
                return;
            int index = position - getDocHeaderPosition() - 1;
            Document download = _docList.get(index);
            vh.title.setText(download.getTitle());
            // A local image override wins over the thumbnail URL; the placeholder drawable is the
            // last fallback.
            if (download.hasImageOverride())
                vh.image.setImageResource(download.getImageOverride());
            else if (download.getPortraitThumbnailUrl() != null)
                Picasso.get().load(download.getPortraitThumbnailUrl()).placeholder(R.drawable.bg_doc_item).fit().centerCrop().into(vh.image);
            else
                Picasso.get().load(R.drawable.bg_doc_item).into(vh.image);

            vh.type.setText(resources.getString(R.string.download_item_type, download.getDocumentType().toUpperCase()));
            vh.accessed.setText(resources.getString(R.string.download_item_last_accessed, download.getLastAccessedDisplay(resources)));
            vh.size.setText(resources.getString(R.string.download_item_size, download.getSize()));
        }
    }

    /**
     * When present the course header always follows the top header at position 0.
     */
    private Integer getCourseHeaderPosition() {
        if(_courseList == null || _courseList.size() <= 0)
            return null;
        return 1;
    }

    /**
     * With no courses the document header is at 1. Otherwise it is at the course count plus 2; for
     * example, 3 courses put it at 5.
     */
    private Integer getDocHeaderPosition() {
        if(_courseList == null || _courseList.size() <= 0)
            return _docList != null && _docList.size() > 0 ? 1 : null;
        // after the top header, the course header and the course items
        return _docList == null || _docList.size() <= 0 ? null : _courseList.size() + 2;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The top header counts once either list is non-null, even when both are empty, so empty
        // results still show one summary row.
        count += _docList == null && _courseList == null ? 0 : 1;
        // Each non-empty section adds its items plus one header. For example, 3 courses and 2
        // documents give 1 + 4 + 3 = 8 rows.
        count = _courseList == null || _courseList.size() <= 0 ? count : count + (_courseList.size() + 1);
        count = _docList == null || _docList.size() <= 0 ? count : count + (_docList.size() + 1);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the top summary header.
        if(position == 0)
            return TYPE_HEADER;
        else if(getCourseHeaderPosition() != null && position == getCourseHeaderPosition())
            return TYPE_COURSE_HEADER;
        else if(getCourseHeaderPosition() != null && position > getCourseHeaderPosition() && (getDocHeaderPosition() == null || position < getDocHeaderPosition()))
            return TYPE_COURSE_ITEM;
        else if(getDocHeaderPosition() != null && position == getDocHeaderPosition())
            return TYPE_DOCUMENT_HEADER;
        // Every remaining position is treated as a document card.
        return TYPE_DOCUMENT_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(int position) {
        if(_downloadChosenListener == null)
            return;
        // Clicks on the top header or section headers match neither branch and are ignored.
        if(getItemViewType(position) == TYPE_COURSE_ITEM) {
            if(getCourseHeaderPosition() == null)
                return;
            int index = position - getCourseHeaderPosition() - 1;
            Course course = _courseList.get(index);
            _downloadChosenListener.onCourseChosen(course);
        }
        if(getItemViewType(position) == TYPE_DOCUMENT_ITEM) {
            if(getDocHeaderPosition() == null)
                return;
            int index = position - getDocHeaderPosition() - 1;
            Document document = _docList.get(index);
            _downloadChosenListener.onDocumentChosen(document);
        }
    }

    /**
     * Receives the course or document behind a tapped card; onItemClick skips it when it is null.
     */
    public interface DownloadChosenListener {
        void onCourseChosen(Course course);
        void onDocumentChosen(Document doc);
    }
}
