/*
 * Shows the camera resource tree: a root control center, resource nodes loaded one level at a
 * time, and cameras as leaves. Each step is a presenter call that is answered by one of the show
 * methods here. loadControlCenter leads to showRoot, which empties the tree and requests the
 * root's sub resources. showResources adds resource nodes, and for a node of type 2 it also calls
 * loadCameras; showCameras then hangs the result under that same node. While the loading layout is
 * visible, resource clicks are ignored. Camera clicks move a gray highlight between node views.
 */
package com.hikvision.petrel.video.resource.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.petrel.video.R;
import com.hikvision.petrel.video.data.bean.CameraSum;
import com.hikvision.petrel.video.data.bean.DefaultControlCenter;
import com.hikvision.petrel.video.data.bean.SubCamera;
import com.hikvision.petrel.video.data.bean.SubResource;
import com.hikvision.petrel.video.data.bean.SubResourceSum;
import com.hikvision.petrel.video.resource.ResourceContract;
import com.unnamed.b.atv.model.TreeNode;

public class TreeCameraView extends FrameLayout {

    private SwipeRefreshLayout refreshLayout;
    private com.unnamed.b.atv.view.AndroidTreeView treeView;
    private TreeNode rootNode;
    /**
     * Never changed in this class, so every request asks for page 1 with a page size of 99999, and
     * each level is requested as one large page.
     */
    private int page = 1;
    private ViewGroup loadingLayout;
    private ResourceContract.Presenter presenter;
    private TextView errorText;
    /**
     * Holds the resource last clicked, or the root. showResources reads its sysCode when it
     * requests cameras, so it must still refer to the node being expanded.
     */
    private SubResource selectedResource;
    private SubCamera selectedCamera;
    private TreeNode selectedNode;

    private final TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            if (value instanceof SubResource) {
                // Drops resource clicks while a load is pending, so selectedResource is not
                // replaced before showResources reads it.
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                selectedResource = (SubResource) value;
                if (1 == selectedResource.getNodeType() || 2 == selectedResource.getNodeType()) {
                    // Only a node without children sends a request; a node that already has
                    // children sends none.
                    if (node.size() == 0) {
                        setLoadingIndicator(true);
                        // Type 2 passes initiative false, so showResources also requests this
                        // node's cameras and leaves the loading layout for showCameras to hide.
                        // Type 1 passes true and only loads sub resources.
                        if (2 == selectedResource.getNodeType()) {
                            presenter.loadSubResources(page, 99999, selectedResource.getNodeType(),
                                    selectedResource.getId(), node, false);
                        } else {
                            presenter.loadSubResources(page, 99999, selectedResource.getNodeType(),
                                    selectedResource.getId(), node, true);
                        }
                    }
                }
            }
            if (value instanceof SubCamera) {
                selectedCamera = (SubCamera) value;
                View nodeView = node.getViewHolder().getView();
                if (nodeView != null) {
                    nodeView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_e0));
                }
                // selectedNode is read before it is set to node. The node check keeps a repeat
                // click on the same node from undoing the highlight just set.
                TreeNode lastSelectedNode = selectedNode;
                // The old node's view goes back to the theme's selectable background; the tree
                // keeps only the last clicked node for this.
                if (lastSelectedNode != null && node != lastSelectedNode) {
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    View oldView = lastSelectedNode.getViewHolder().getView();
                    if (oldView != null) {
                        oldView.setBackgroundResource(typedValue.resourceId);
                    }
                }
                selectedNode = node;
            }
        }
    };

    public TreeCameraView(Context context, ResourceContract.Presenter presenter) {
        super(context);
        this.presenter = presenter;
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.white));
        inflate(getContext(), R.layout.view_tree_camera_resource, this);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.resource_container);
        this.loadingLayout = (ViewGroup) findViewById(R.id.loading_layout);
        this.errorText = (TextView) findViewById(R.id.error_text);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary),
                ContextCompat.getColor(getContext(), R.color.color_map_grid_selected),
                ContextCompat.getColor(getContext(), R.color.password_level_high));
        rootNode = TreeNode.root();
        treeView = new com.unnamed.b.atv.view.AndroidTreeView(getContext(), rootNode);
        treeView.setDefaultAnimation(true);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyle);
        treeView.setDefaultNodeClickListener(nodeClickListener);
        treeView.setUse2dScroll(false);
        refreshLayout.addView(treeView.getView());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadControlCenter(page, 99999);
            }
        });

        this.loadingLayout.setVisibility(VISIBLE);
        this.errorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry: hides the error text, shows the loading layout and asks for the control
                // center again.
                loadingLayout.setVisibility(VISIBLE);
                errorText.setVisibility(GONE);
                presenter.loadControlCenter(page, 99999);
            }
        });
    }

    public void showRoot(DefaultControlCenter root) {
        loadingLayout.setVisibility(GONE);
        if (root == null) {
            refreshLayout.setVisibility(GONE);
            errorText.setVisibility(VISIBLE);
            errorText.setText(getResources().getString(R.string.no_data));
        } else {
            // TreeNode.getChildren() is read-only, so the children are removed one by one.
            while (rootNode.size() > 0) {
                rootNode.deleteChild(rootNode.getChildren().get(0));
            }
            refreshLayout.setVisibility(VISIBLE);
            // The root is copied into a SubResource so that it becomes selectedResource like any
            // clicked node. Its sub resources are requested with initiative true, so no cameras
            // are loaded for the root itself.
            SubResource resource = new SubResource();
            resource.setName(root.getName());
            resource.setId(root.getId());
            resource.setNodeType(root.getNodeType());
            selectedResource = resource;
            presenter.loadSubResources(page, 99999,
                    root.getNodeType(), root.getId(), rootNode, true);
        }
    }

    public void showError(String errorMsg) {
        // Stops the swipe spinner if the failed load came from a refresh.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        refreshLayout.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
        errorText.setText(getResources().getString(R.string.video_resource_load_error));
    }

    public void showResources(SubResourceSum resourceSum, TreeNode node, boolean initiative) {
        // when false, the cameras of the node are loaded after its sub resources
        if (!initiative) {
            // Cameras are requested before the reply is checked, so they load even when the node
            // has no sub resources. The indicator is left for showCameras, unless the tree is
            // still empty.
            presenter.loadCameras(page, 99999, selectedResource.getSysCode(), node);
        }
        if (node == null) {
            node = rootNode;
        }
        if (resourceSum == null || resourceSum.getResources() == null || resourceSum.getResources().size() <= 0) {
            if (initiative) {
                setLoadingIndicator(false);
            }
            // An empty answer while the root has no children leaves nothing to show, so the error
            // text replaces the tree. An empty answer for a deeper node leaves the tree as it is.
            if (rootNode.size() <= 0) {
                refreshLayout.setVisibility(GONE);
                loadingLayout.setVisibility(GONE);
                errorText.setVisibility(VISIBLE);
                errorText.setText(getResources().getString(R.string.resource_root_node_no_data));
                return;
            }
        } else {
            for (SubResource resource : resourceSum.getResources()) {
                // Each resource gets its own ResourceNodeViewFactory; new nodes start with no
                // children, so their first click triggers a load.
                node.addChild(new TreeNode(resource)
                        .setViewHolder(new ResourceNodeViewFactory(getContext())));
            }
            if (initiative) {
                // Expanded only for initiative loads. With initiative false, showCameras expands
                // the node after adding its cameras, so the resources and cameras appear together.
                treeView.expandNode(node);
                setLoadingIndicator(false);
            }
        }

        // Brings the tree back after an earlier error or empty state once some data has arrived.
        if (refreshLayout.getVisibility() == GONE) {
            errorText.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
            refreshLayout.setVisibility(VISIBLE);
        }
    }

    public void showCameras(CameraSum cameraSum, TreeNode parentNode) {
        if (parentNode == null) {
            parentNode = rootNode;
        }
        // A null reply or a total of 0 adds no nodes. The node is still expanded and the indicator
        // cleared, so resource clicks are accepted again.
        if (cameraSum != null && cameraSum.getCameraNum() > 0) {
            for (SubCamera camera : cameraSum.getCameras()) {
                parentNode.addChild(new TreeNode(camera)
                        .setViewHolder(new CameraNodeFactory(getContext())));
            }
        }
        treeView.expandNode(parentNode);
        setLoadingIndicator(false);
    }

    public SubCamera getCamera() {
        return selectedCamera;
    }

    /**
     * Turning the indicator off also ends a swipe refresh spinner and lets the click listener
     * accept resource clicks again.
     */
    public void setLoadingIndicator(boolean active) {
        if (active) {
            this.loadingLayout.setVisibility(VISIBLE);
        } else {
            loadingLayout.setVisibility(GONE);
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
