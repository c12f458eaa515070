/*
 * Shows a user's photos in a three-column grid and keeps that grid in step with photo events
 * posted on the DefaultStatusHolder bus. initListener reads the user and image list from the
 * arguments, sets isSelf, and then builds three lists through refreshImages. imagePaths feeds the
 * grid, while imageIds and originalPaths run in parallel and are sent to ImagePagerActivity. On
 * the viewer's own profile imagePaths starts with an extra "image_add" entry, so its indices run
 * one ahead of the other two lists. The bus handlers rebuild the lists, remove a deleted photo, or
 * open the pager at a given position.
 */
package com.elvivio.boluojie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.IdHolder;
import com.elvivio.boluojie.event.ImageRemoveEvent;
import com.elvivio.boluojie.event.ImageListHolder;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.entity.UserImageInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.recycle.adapter.ImageGridAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfoImageFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LinearLayout noImageLayout;
    private NestedScrollView noImageScrollView;
    private ImageGridAdapter adapter;
    private UserInfo profileUser;
    private boolean isSelf;

    private ArrayList<UserImageInfo> imageInfos = new ArrayList<>();
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<Integer> imageIds = new ArrayList<>();
    private ArrayList<String> originalPaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_userinfo_images, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister(this) call in onDestroy, so this spans the whole fragment lifetime,
        // not just the view's.
        DefaultStatusHolder.getDefaultStatus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultStatusHolder.getDefaultStatus().unregister(this);
    }

    public static UserInfoImageFragment newInstance(UserInfo info, ArrayList<UserImageInfo> list) {
        UserInfoImageFragment fragment = new UserInfoImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userinfo", info);
        bundle.putSerializable("images", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        noImageScrollView = (NestedScrollView) findView(R.id.sv_no_image);
        noImageLayout = (LinearLayout) findView(R.id.ll_no_image);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        profileUser = (UserInfo) getArguments().getSerializable("userinfo");
        // isSelf must be set before refreshImages runs, because refreshImages reads it to decide
        // whether to insert the "image_add" entry.
        isSelf = profileUser.getUid() == application.mUserInfo.getUid();
        imageInfos = (ArrayList<UserImageInfo>) getArguments().getSerializable("images");

        refreshImages(imageInfos);
        // On the user's own profile imagePaths always holds at least "image_add", so the empty
        // view appears only for other users who have no photos.
        if (imagePaths.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noImageScrollView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noImageScrollView.setVisibility(View.GONE);

            // The adapter and layout manager are created only when there is something to show. If
            // the fragment starts empty, adapter stays null.
            adapter = new ImageGridAdapter(getActivity(), imagePaths, profileUser.getUid());
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            recyclerView.setAdapter(adapter);
        }
    }

    @Subscribe
    public void onLaunchUserImage(ImageRemoveEvent event) {
        // Every registered instance receives the event, so only the fragment showing the event's
        // user opens the pager. The position from the event is passed on unchanged.
        if (profileUser.getUid() == event.getUid()) {
            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            intent.putExtra("self", isSelf);
            intent.putStringArrayListExtra("pathlist", originalPaths);
            intent.putIntegerArrayListExtra("id", imageIds);
            intent.putExtra("pos", event.getPosition());
            startActivity(intent);
        }
    }

    /**
     * Clears and refills the same three list objects instead of assigning new ones. Entries whose
     * image is "image_add" are skipped, so the marker is never duplicated. For example, an own
     * profile with photos a (id 5) and b (id 9) gives imagePaths [image_add, a, b], imageIds [5,
     * 9] and originalPaths [A, B].
     */
    private void refreshImages(ArrayList<UserImageInfo> list) {
        imagePaths.clear();
        imageIds.clear();
        originalPaths.clear();
        if (isSelf) {
            imagePaths.add("image_add");
        }
        if (list.size() > 0) {
            for (UserImageInfo info : list) {
                if (!"image_add".equals(info.getImage())) {
                    imagePaths.add(info.getImage());
                    // The id is converted to an Integer through its text form; text that is not a
                    // valid int makes parseInt throw NumberFormatException.
                    imageIds.add(Integer.parseInt(info.getId() + ""));
                    originalPaths.add(info.getImage_original());
                }
            }
        }
    }


    @Subscribe
    public void onUpdateUserImage(ImageListHolder event) {

        refreshImages(event.getImages());

        // With no adapter (the fragment started empty), only the lists change and the grid stays
        // hidden.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDeleteUserImage(IdHolder event) {
        /*
        将本地图片列表中删除该id
         */
        int position = imageIds.indexOf(event.getId());
        // indexOf returns -1 for an unknown id, which leaves every list unchanged. The path index
        // shifts by one when the marker is present. With imageIds [5, 9] and imagePaths
        // [image_add, a, b], deleting 9 gives position 1 and removes imagePaths index 2.
        if (position >= 0) {
            imagePaths.remove(position + (imagePaths.contains("image_add") ? 1 : 0));
            // position is an int, so List.remove(int) removes by index, not by the Integer value.
            imageIds.remove(position);
            originalPaths.remove(position);
        }

        // The adapter is not notified when imagePaths ends up empty or when no adapter was
        // created.
        if (imagePaths.size() > 0 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDataRecv(JSONObject result, int tag) {

    }
}
