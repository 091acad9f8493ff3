/*
 * Adapter that lists the children of its own root node as text rows. Callers fill the tree through
 * getRoot(). For each row, getView picks which markers show using the list number and the stored
 * selection values. List 0 highlights the row at selectItem. List 1 marks the row whose id and
 * parentId both match the stored pair. When checkboxes are enabled, checking or unchecking a row
 * adds or removes its node in listNode, which getListNode() exposes.
 */
package com.misavan.jiebuy.ui.activitys.common.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter  extends BaseAdapter{
    private int listNumber=0;//第几个list
    /**
     * Both ids start at -99. In list 1 a row is marked only when its node's id and parentId equal
     * these values.
     */
    private long isSelectedId = -99;
    private long isParentId = -99;
    /**
     * -1 matches no position, so at first no row in list 0 gets the highlight background.
     */
    private int selectItem=-1;
    private TreeNodeSimple root = new TreeNodeSimple();
    private Context context = null;
    private boolean isSelected=false;
    private boolean isSelectedImg=false;
    /**
     * One field is reused by every getView call. The check listener captures position, not this
     * holder.
     */
    ShopNearbyViewHolder holder = null;
    /**
     * Nodes whose checkbox is checked. TreeNodeSimple does not override equals, so contains and
     * remove match by identity.
     */
    private List<TreeNodeSimple> listNode = new ArrayList<TreeNodeSimple>();

    public TextListAdapter(Context context, int listNumber, boolean isSelected,boolean isSelectedImg) {
        this.context = context;
        this.listNumber=listNumber;
        this.isSelected=isSelected;
        this.isSelectedImg=isSelectedImg;
        listNode.clear();
    }

    public long getIsParentId() {
        return isParentId;
    }

    public void setIsParentId(long isParentId) {
        this.isParentId = isParentId;
    }

    public long getIsSelectedId() {
        return isSelectedId;
    }

    public void setIsSelectedId(long isSelectedId) {
        this.isSelectedId = isSelectedId;
    }

    public int getListNumber() {
        return listNumber;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public TreeNodeSimple getRoot() {
        return root;
    }

    public TextListAdapter(Context context, int listNumber, boolean isSelected) {
        this(context, listNumber,isSelected,false);
    }

    @Override
    public int getCount() {
        // The row count is the number of root children. It is 0 if the root's children list was
        // set to null.
        return root.size();
    }

    @Override
    public Object getItem(int position) {
        return root.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and builds a holder only when no recycled row is passed in. Otherwise it reuses
        // the holder stored in the row's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.text_item, null);
            holder = new ShopNearbyViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_text1);
            holder.iv_arrow_right = (ImageView) convertView.findViewById(R.id.iv_arrow_right);
            holder.mCbChecked = (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.iv_checked_right = (ImageView) convertView.findViewById(R.id.iv_checked_right);
            convertView.setTag(holder);
        } else {
            holder = (ShopNearbyViewHolder) convertView.getTag();
        }
        TreeNodeSimple treeNodeSimple = root.get(position);
        // INVISIBLE keeps the check image's space in the layout, while GONE removes it. A matching
        // row in list 1 then switches it to VISIBLE.
        if(isSelectedImg){
            holder.iv_checked_right.setVisibility(View.INVISIBLE);
        }else{
            holder.iv_checked_right.setVisibility(View.GONE);
        }
        // List 0 only changes backgrounds. The check-image rule below applies only when listNumber
        // is 1.
        if(listNumber==0){
            if (position == selectItem) {
                convertView.setBackgroundResource(R.color.efefef);
            }else{
                convertView.setBackgroundResource(R.color.text_color_pressed);
            }
        }else if( listNumber==1 &&(treeNodeSimple.getId()==isSelectedId && treeNodeSimple.getParentId()==isParentId)){

            holder.iv_checked_right.setVisibility(View.VISIBLE);
        }

        if(isSelected){
            holder.mCbChecked.setVisibility(View.VISIBLE);
        }else{
            holder.mCbChecked.setVisibility(View.GONE);
        }
        // The listener is cleared before setChecked. Otherwise a recycled row's old listener would
        // add or remove its previous node when the state is restored.
        holder.mCbChecked.setOnCheckedChangeListener(null);
        holder.mCbChecked.setChecked(listNode.contains(treeNodeSimple));
        // The node is looked up again from the root when the box changes, so it follows the root's
        // current child at this position.
        holder.mCbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    listNode.add(root.get(position));
                }else{
                    listNode.remove(root.get(position));
                }
            }
        });

        // The arrow shows only when the node has at least one child.
        if( treeNodeSimple.isChildren()){
            holder.iv_arrow_right.setVisibility(View.VISIBLE);
        }else{
            holder.iv_arrow_right.setVisibility(View.GONE);
        }

        holder.name.setText(treeNodeSimple.getName());
        return convertView;
    }

    public List<TreeNodeSimple> getListNode() {
        return listNode;
    }

    /**
     * Caches the four child views of a row so findViewById runs once per inflated row.
     */
    public final class ShopNearbyViewHolder {
        public TextView name;
        public ImageView iv_arrow_right;
        private CheckBox mCbChecked;
        public ImageView iv_checked_right;
    }

}
