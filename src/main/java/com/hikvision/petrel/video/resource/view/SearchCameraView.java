/*
 * Searches cameras by keyword through the presenter and shows the results as a paged,
 * single-choice list. A search starts from the search icon or the keyboard's search action. It
 * resets to page 1 and shows the loading layout. When the load-more footer shows, the next page of
 * 15 is requested with the same keyword. The presenter answers through showResult, which clears or
 * appends rows and stops paging when no more are left. Edits to the box clear the list when it is
 * emptied and track whether the box still holds the last searched keyword.
 */
package com.hikvision.petrel.video.resource.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.petrel.common.util.DensityUtils;
import com.hikvision.petrel.common.util.KeyboardUtils;
import com.hikvision.petrel.common.util.ToastUtils;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.CameraSum;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.resource.ResourceContract;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class SearchCameraView extends FrameLayout implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener {

    private EditText searchEdit;
    private EasyRecyclerView recyclerView;
    /**
     * 1-based page of the current search. It is set back to 1 by each new search and raised by one
     * for each load-more request.
     */
    private int page = 1;
    /**
     * Trimmed text of the last search started; load-more requests reuse it even if the edit box
     * has changed since.
     */
    private String keyword;
    private SubCamera selectedCamera;
    private ResourceContract.Presenter presenter;
    private SearchCameraAdapter adapter;
    private View selectedView;
    private View loadingLayout;
    // true when the edit text holds the keyword of the last search
    private boolean keywordMatched;

    public SearchCameraView(Context context, ResourceContract.Presenter presenter) {
        super(context);
        this.presenter = presenter;
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.white));
        inflate(getContext(), R.layout.view_resource_search_content, this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        ImageView searchView = (ImageView) findViewById(R.id.search_view);
        this.loadingLayout = findViewById(R.id.loading_layout);
        recyclerView = (EasyRecyclerView) findViewById(R.id.resource_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A white 0.5 dp divider inset 20 dp from the left, also drawn after the final row.
        com.jude.easyrecyclerview.decoration.DividerDecoration dividerDecoration =
                new com.jude.easyrecyclerview.decoration.DividerDecoration(getResources().getColor(R.color.white), DensityUtils.dp2px(.5F), DensityUtils.dp2px(20.0F), 0);
        dividerDecoration.setDrawLastItem(true);
        recyclerView.addItemDecoration(dividerDecoration);

        searchView.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        adapter = new SearchCameraAdapter(getContext());

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SearchCameraAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(int position, BaseViewHolder holder) {
                // Only the last clicked view is returned to the theme's background. The clicked
                // view then turns gray_e0, and the camera is stored here and in the adapter so the
                // highlight survives rebinds.
                if (selectedView != null) {
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    if (selectedView != null) {
                        selectedView.setBackgroundResource(typedValue.resourceId);
                    }
                }
                if (holder.itemView != null) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_e0));
                }
                selectedView = holder.itemView;
                selectedCamera = adapter.getItem(position);
                adapter.setSelectedCamera(selectedCamera);
            }
        });
        // Each time the footer shows, page goes up by one and that page is requested with 15 rows.
        // Once stopMore has run, the no-more layout is shown in the footer's place.
        adapter.setMore(R.layout.layout_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                page++;
                presenter.searchCameras(keyword, page, 15);
            }

            @Override
            public void onMoreClick() {

            }
        });
        adapter.setNoMore(R.layout.layout_load_no_more);
        // The empty view stays up until the first result arrives.
        recyclerView.showEmpty();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_view) {
            keyword = searchEdit.getText().toString().trim();
            // Input of spaces only trims to empty, so it shows the search hint toast and sends no
            // request.
            if (!TextUtils.isEmpty(keyword)) {
                loadingLayout.setVisibility(VISIBLE);
                page = 1;
                presenter.searchCameras(keyword, page, 15);
                KeyboardUtils.hideSoftInput(AppContext.getActivity(this));
            } else {
                ToastUtils.showShort(R.string.video_resource_search_hint);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView.getId() == R.id.search_edit) {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    loadingLayout.setVisibility(VISIBLE);
                    page = 1;
                    presenter.searchCameras(keyword, page, 15);
                    KeyboardUtils.hideSoftInput(AppContext.getActivity(this));
                } else {
                    ToastUtils.showShort(R.string.video_resource_search_hint);
                }
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after the search starts.
        return false;
    }

    public void showResult(CameraSum cameraSum) {
        loadingLayout.setVisibility(GONE);
        // Rows and the selection are cleared for a first page, or when the box last held the
        // current keyword. keywordMatched is then reset so that a later page of the same search
        // appends.
        if (page == 1 || keywordMatched) {
            adapter.clear();
            keywordMatched = false;
            selectedCamera = null;
            adapter.setSelectedCamera(null);
        }
        if (cameraSum != null) {
            // Rows are added only while getCameraNum() is above getCount(). For a total of 20, replies
            // are appended while getCount() returns less than 20; after that, stopMore() runs instead.
            if (cameraSum.getCameraNum() > adapter.getCount()) {
                adapter.addAll(cameraSum.getCameras());
            } else {
                adapter.stopMore();
            }
        } else {
            adapter.stopMore();
        }

        // For example, a first page whose total is 0 fails the count check, stops paging and
        // leaves 0 rows, so the empty view is shown.
        if (adapter.getCount() == 0) {
            recyclerView.showEmpty();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Clearing the box empties the list and the selection at once, without a request.
        if (editable.length() == 0) {
            adapter.clear();
            selectedCamera = null;
            adapter.setSelectedCamera(null);
        }
        // Compared with the last searched keyword, so retyping exactly that keyword makes the next
        // showResult start the list afresh, even past page 1.
        keywordMatched = editable.toString().equals(keyword);
    }

    public SubCamera getSelectedCamera() {
        return selectedCamera;
    }

    public void clearSearchFocus() {
        searchEdit.clearFocus();
    }
}
