/*
 * Lists the sections of one course, ordered by SortOrder, and opens a section's module list when
 * one is tapped. The course is looked up once from the "course_id" argument. Sections are queried
 * again on every onStart and passed to the adapter with the "ai" preference (default "0"). A tap
 * on a section that hasAccess rejects shows a locked dialog. Otherwise both the course ID and the
 * section ID are passed on, since CourseSectionModulesFragment needs both to find the section.
 */
package com.jalsaza.forchildren.ui.learn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.CourseSectionCardAdapter;
import com.jalsaza.forchildren.databinding.FragmentCourseSectionsBinding;
import com.jalsaza.forchildren.models.Course;
import com.jalsaza.forchildren.models.CourseDao;
import com.jalsaza.forchildren.models.CourseSection;
import com.jalsaza.forchildren.models.CourseSectionDao;

import java.util.List;

public class CourseSectionsFragment extends BaseFragment implements CourseSectionCardAdapter.CourseSectionChosenListener {

    private final static String TAG = "CourseSectionsFragment";

    private CourseSectionCardAdapter _courseSectionCardAdapter;
    private Course _course;

    private FragmentCourseSectionsBinding binding;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCourseSectionsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        if (this.getArguments() != null) {
            String uid = this.getArguments().getString("course_id");
            // If no course matches, _course stays null: the title is empty and the list is never
            // filled.
            _course = daoSession.getCourseDao().queryBuilder().where(CourseDao.Properties.Id.eq(uid)).unique();
        } else {
            _course = null;
        }

        setBackActionBar((_course == null) ? "" : _course.getTitle());

        // Initialize to display Course Sections list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        binding.recycler.setLayoutManager(layoutManager);
        binding.recycler.setHasFixedSize(true);
        _courseSectionCardAdapter = new CourseSectionCardAdapter(this);
        binding.recycler.setAdapter(_courseSectionCardAdapter);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Querying on every start lets the list pick up database changes made while the fragment
        // was stopped.
        updateCourseSectionsList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the views; updateCourseSectionsList checks for null before
        // touching them.
        binding = null;
    }


    @Override
    public void onCourseSectionChosen(CourseSection section) {

        // Locked sections stay in the list; access is checked on tap, using the same "ai" value
        // that is given to the adapter.
        if (!section.hasAccess(prefs.getString("ai", "0")))
        {
            // The dialog needs an attached activity; the tap is refused either way.
            if (getActivity() != null)
            {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.sectionLocked))
                        .setMessage(getString(R.string.sectionLockedMessage))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }

            return;
        }

        // _course is non-null here, because sections are only listed after
        // updateCourseSectionsList, which returns early without a course.
        NavController navController = Navigation.findNavController(binding.getRoot());
        Bundle args = new Bundle();
        args.putString("course_id", _course.getId());
        args.putString("section_id", section.getId());
        navController.navigate(R.id.subnav_learn_course_sections_to_subnav_learn_course_section_modules, args);
    }

    // --------------
    // Initialization

    private void updateCourseSectionsList() {
        // The binding check also covers calls made after onDestroyView has cleared it.
        if (_course == null || binding == null) return;

        // Query database for content
        List<CourseSection> list = daoSession.getCourseSectionDao().queryBuilder().where(CourseSectionDao.Properties.Course_id.eq(_course.getId())).orderAsc(CourseSectionDao.Properties.SortOrder).list();

        // Update
        _courseSectionCardAdapter.setItems(list, prefs.getString("ai", "0"));
        if (binding != null) {
            // Re-attaches the same adapter without first removing and recycling the current item
            // views.
            binding.recycler.swapAdapter(_courseSectionCardAdapter, false);
            // An empty result hides the list and shows the empty view; any sections do the
            // reverse.
            if (list.size() <= 0) {
                binding.recycler.setVisibility(View.GONE);
                binding.empty.setVisibility(View.VISIBLE);
            } else {
                binding.empty.setVisibility(View.GONE);
                binding.recycler.setVisibility(View.VISIBLE);
            }
        }
    }
}
