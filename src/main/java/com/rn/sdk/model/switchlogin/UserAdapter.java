/*
 * Backs a list of stored users where each row shows an icon picked from the user's type and linked
 * accounts, the user's name, and a delete icon. The adapter keeps the caller's list itself rather
 * than a copy. A delete click therefore removes the user from that list and from stored user info
 * through UserInfoUtil, then redraws the list. Finally it passes the row's parent view to the
 * OnUserDeleteListener.
 */
package com.rn.sdk.model.switchlogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rn.sdk.entity.User;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.util.UserInfoUtil;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    /**
     * Same list object the caller passed in, so deletions here are visible to the caller; a null
     * list makes the adapter report zero rows.
     */
    private List<User> users;
    private Context mCtx;
    private OnUserDeleteListener onUserDeleteListener;


    public UserAdapter(Context ctx, List<User> userList, OnUserDeleteListener listener) {
        mCtx = ctx;
        users = userList;
        onUserDeleteListener = listener;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * get view data
     * @param position current position
     * @param view item view
     * @param parent view parent
     * @return the item view
     */
    @Override
    public View getView(int position, View view, final ViewGroup parent) {

        // A recycled row is reused as is; a new row is inflated from the layout resolved by name
        // only when none is given.
        if (view == null) {
            view = LayoutInflater.from(mCtx).inflate(ResIdUtil.getLayoutResId(mCtx, "rn_users_item"), parent, false);
        }

        // Child views are looked up on every call because no holder is cached on the row.
        ImageView typeIv = (ImageView) view.findViewById(ResIdUtil.getIdResId(mCtx, "rn_users_item_user_type_iv"));
        TextView nameTv = (TextView) view.findViewById(ResIdUtil.getIdResId(mCtx, "rn_users_item_user_name_tv"));
        ImageView deleteIv = (ImageView) view.findViewById(ResIdUtil.getIdResId(mCtx, "rn_users_item_delete_iv"));

        final User user = (User) getItem(position);

        if (user != null) {
            String type = user.getType();
            // For a guest the guest icon is set first and then replaced: QQ wins when linked to
            // both, WX is used only when QQ is not linked.
            if ("guest".equals(type)) {
                typeIv.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_guest_icon"));
                if (user.isLinkedToQQ()) {
                    typeIv.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_qq_icon"));
                } else if (user.isLinkedToWX()) {
                    typeIv.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_wx_icon"));
                }
            } else if ("phone".equals(type)) {
                typeIv.setImageResource(ResIdUtil.getDrawableResId(mCtx, "rn_phone_icon"));
            }

            nameTv.setText(user.getName());

            // A fresh listener is installed on every bind so a recycled row deletes the user it
            // now shows, not the one it showed before.
            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshUsers(user);
                    if (onUserDeleteListener != null) {
                        onUserDeleteListener.onUserDelete(parent);
                    }
                }
            });
        }

        return view;
    }


    /**
     * when click delete icon, delete the stored user and notify data change
     * @param user the user to delete
     */
    private void refreshUsers(User user) {
        // The user leaves the in-memory list before notifyDataSetChanged, so the redraw already
        // sees the shorter list; List.remove(Object) matches by the User's equals.
        users.remove(user);
        UserInfoUtil.deleteUser(mCtx, user);
        notifyDataSetChanged();

    }

    /**
     * Called after a deletion with the ViewGroup the deleted row belonged to.
     */
    public interface OnUserDeleteListener {
        void onUserDelete(View view);
    }

}
