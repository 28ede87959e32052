/*
 * Shows the direct contents of one organization in a RecyclerView: the people attached to it come
 * first, followed by the child organizations returned by OrgDaoHelper.getDescdents. bindData loads
 * both lists from the DAO helpers and returns the row total. getItemViewType, getItem and
 * getItemCount all map a flat position onto the two lists, using the person count as the split
 * point. onBindViewHolder fills the matching holder and routes row taps to the registered
 * OnOrgItemClickListener along with the item at that position. Until bindData has run, both lists
 * are empty and the adapter reports zero rows.
 */
package com.evrerel.qidian.contact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.daohelper.ContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;

import java.util.ArrayList;
import java.util.List;

public class OrgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both lists are replaced wholesale by bindData and are never left null, so the position
     * arithmetic below can call size() without checks.
     */
    private List<Organization> orgList = new ArrayList<>();
    private List<ContactOrg> personList = new ArrayList<>();
    private Organization currentOrg;


    private static final int ITEM_TYPE_ORG = 0;
    private static final int ITEM_TYPE_PERSON = 1;

    private OnOrgItemClickListener mListener;

    /**
     * Returns the number of rows the new data produces, the same sum getItemCount reports
     * afterwards, or 0 without touching the current lists when org is null.
     */
    public int bindData(Organization org) {
        if (org == null) {
            return 0;
        } else {
            currentOrg = org;
            orgList.clear();
            personList.clear();
            orgList = OrgDaoHelper.getInstance().getDescdents(currentOrg);
            personList = ContactOrgDaoHelper.getInstance().getDataByOrgId(currentOrg.getOrg_id());
            MyLogger.getLogger().e("personList.size:" + (personList == null ? 0 : personList.size()));
            // The DAO results may be null; substituting empty lists keeps getItemCount and
            // getItemViewType from dereferencing null.
            if (orgList == null) {
                orgList = new ArrayList<Organization>();
            }
            if (personList == null) {
                personList = new ArrayList<ContactOrg>();
            }
            return orgList.size() + personList.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the two types from getItemViewType reach this method, and each one inflates its own
        // row layout.
        if (viewType == ITEM_TYPE_ORG) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_org_item, parent, false);
            holder = new OrgViewHolder(view);
        } else if (viewType == ITEM_TYPE_PERSON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_person_item, parent, false);
            holder = new PersonViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Persons occupy positions 0 to personList.size()-1 and organizations follow; with 3
        // persons and 2 orgs, positions 0-2 are persons and 3-4 are orgs.
        return position < personList.size() ? ITEM_TYPE_PERSON : ITEM_TYPE_ORG;
    }

    public Object getItem(int position) {
        // Subtracts the person count to index the org list, so with 3 persons position 4 returns
        // orgList.get(1).
        return position >= personList.size() ? orgList.get(position - personList.size()) : personList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OrgViewHolder) {
            Organization temp = (Organization) getItem(position);
            final OrgViewHolder orgViewHolder = (OrgViewHolder) holder;
            orgViewHolder.orgNameTv.setText(temp.getName());
            // position is captured at bind time and getItem is called again at click time, so the
            // listener receives whatever item sits at that position in the current lists.
            orgViewHolder.orgWholeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(orgViewHolder.orgWholeRl, position, getItem(position));
                    }
                }
            });
        } else if (holder instanceof PersonViewHolder) {
            ContactOrg contactOrg = (ContactOrg) getItem(position);
            final Contact contact = contactOrg.getContact();
            final PersonViewHolder personViewHolder = (PersonViewHolder) holder;
            personViewHolder.personNameTv.setText(contact.getName());
            personViewHolder.personWholeRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(personViewHolder.personWholeRl, position, getItem(position));
                    }
                }
            });
            // Forces the avatar visible on every bind, then loads it keyed by the contact's uid,
            // avatar time and name.
            personViewHolder.personImage.setVisibility(View.VISIBLE);
            HeadImgCreate.getAvatarBitmap(personViewHolder.personImage,contactOrg.getUid(),contact.getAvatarTime(),contact.getName());
        }
    }

    @Override
    public int getItemCount() {
        return orgList.size() + personList.size();
    }

    /**
     * RecyclerView的正常ViewHolder布局
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        private TextView personNameTv;
        private View personWholeRl;
        private ImageView personImage;

        public PersonViewHolder(View itemView) {
            super(itemView);
            this.personNameTv = (TextView) itemView.findViewById(R.id.contact_person_name_tv);
            this.personWholeRl = itemView.findViewById(R.id.contact_person_rl);
            this.personImage  = (ImageView) itemView.findViewById(R.id.contact_person_riv);
        }
    }

    /**
     * RecyclerView的正常ViewHolder布局
     */
    public static class OrgViewHolder extends RecyclerView.ViewHolder {
        private TextView orgNameTv;
        private View orgWholeRl;

        public OrgViewHolder(View itemView) {
            super(itemView);
            this.orgNameTv = (TextView) itemView.findViewById(R.id.contact_org_name_tv);
            this.orgWholeRl = itemView.findViewById(R.id.contact_org_rl);
        }
    }

    /**
     * 设置RecyclerView点击事件
     *
     * @param onOrgItemClickListener
     */
    public void setOnOrgItemClickListener(OnOrgItemClickListener onOrgItemClickListener) {
        this.mListener = onOrgItemClickListener;
    }

    /**
     * RecyclerView点击事件的监听接口
     */
    public interface OnOrgItemClickListener {
        /**
         * object is a ContactOrg for a person row or an Organization for an org row, matching
         * getItem.
         */
        void onItemClick(View view, int position, Object object);

        void onItemLongClick(View view, int position);
    }

}
