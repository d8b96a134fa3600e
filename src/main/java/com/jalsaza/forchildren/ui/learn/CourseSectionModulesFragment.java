/*
 * Lists the modules of one course section, ordered by SortOrder, and opens a module's detail
 * screen when one is tapped. The section is read once in onCreateView from the "course_id" and
 * "section_id" arguments, and the list is queried again on every onStart. A tap does nothing for
 * modules flagged to skip detail and shows a locked dialog when hasAccess rejects the "ai"
 * preference (default "0"). Otherwise it navigates with the section and module IDs. binding is
 * nulled in onDestroyView, so code that runs later must check it.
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
import com.jalsaza.forchildren.adapters.CourseModuleCardAdapter;
import com.jalsaza.forchildren.databinding.FragmentCourseSectionModulesBinding;
import com.jalsaza.forchildren.models.CourseModule;
import com.jalsaza.forchildren.models.CourseModuleDao;
import com.jalsaza.forchildren.models.CourseSection;
import com.jalsaza.forchildren.models.CourseSectionDao;

import java.util.List;

public class CourseSectionModulesFragment extends BaseFragment implements CourseModuleCardAdapter.CourseModuleChosenListener {

    private final static String TAG = "CourseSectionModulesFragment";

    private CourseModuleCardAdapter _courseModuleCardAdapter;
    private CourseSection _section;

    private FragmentCourseSectionModulesBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCourseSectionModulesBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        if (this.getArguments() != null) {
            String courseId = this.getArguments().getString("course_id");
            String sectionId = this.getArguments().getString("section_id");
            // Both IDs must match; if no row does, _section stays null, the title is empty and the
            // list is never filled.
            _section = daoSession.getCourseSectionDao().queryBuilder().where(CourseSectionDao.Properties.Id.eq(sectionId), CourseSectionDao.Properties.Course_id.eq(courseId)).unique();
        } else {
            _section = null;
        }

        setBackActionBar((_section == null) ? "" : _section.getName());

        // Initialize to display Course Modules list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        binding.recycler.setLayoutManager(layoutManager);
        binding.recycler.setHasFixedSize(true);
        _courseModuleCardAdapter = new CourseModuleCardAdapter(this);
        binding.recycler.setAdapter(_courseModuleCardAdapter);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Querying here, and not only at creation, lets the list reflect database changes made
        // while the fragment was stopped.
        updateCourseModulesList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onCourseModuleChosen(CourseModule courseModule) {

        // Do nothing if module should not have details
        if (courseModule.getSkipModuleDetail())
        {
            return;
        }

        // The same "ai" value, with the same default, is given to the adapter in
        // updateCourseModulesList, so the list and this check use one access value.
        if (!courseModule.hasAccess(prefs.getString("ai", "0")))
        {
            // The dialog needs an attached activity; the tap is refused either way.
            if (getActivity() != null)
            {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setTitle(getString(R.string.moduleLocked))
                        .setMessage(getString(R.string.moduleLockedMessage))
                        .setPositiveButton(getString(R.string.okButton), null)
                        .show();
            }

            return;
        }

        // _section is non-null here, because cards only exist after updateCourseModulesList, which
        // returns early without a section.
        NavController navController = Navigation.findNavController(binding.getRoot());
        Bundle args = new Bundle();
        args.putString("section_id", _section.getId());
        args.putString("module_id", courseModule.getId());
        navController.navigate(R.id.subnav_learn_course_section_modules_to_subnav_learn_course_module, args);
    }

    // --------------
    // Initialization

    private void updateCourseModulesList() {
        // The binding check also covers calls made after onDestroyView has cleared it.
        if (_section == null || binding == null) return;

        // Query database for content
        List<CourseModule> list = daoSession.getCourseModuleDao().queryBuilder().where(CourseModuleDao.Properties.Section_id.eq(_section.getId())).orderAsc(CourseModuleDao.Properties.SortOrder).list();

        // Update
        _courseModuleCardAdapter.setItems(list, prefs.getString("ai", "0"));
        if (binding != null) {
            // Re-attaches the same adapter without first removing and recycling the current item
            // views.
            binding.recycler.swapAdapter(_courseModuleCardAdapter, false);
            // An empty result hides the list and shows the empty view; any modules do the reverse.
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
