/*
 * Shows the user's sign-in records as a list that loads pages of 5 from the server and appends
 * each page. The adapter uses mList and two flags, showEmpty and noMore, to choose between record
 * rows, a single empty view, and a trailing "no more" row. A scroll listener asks for the next
 * page when scrolling stops at the last position, unless loading or noMore blocks it. Event 1001,
 * posted after a scan, clears everything and starts again at page 1. EventBus registration follows
 * the view's lifecycle.
 */
package com.valmetec.footprint.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.footprint.R;
import com.valmetec.footprint.base.ApiResponse;
import com.valmetec.footprint.base.BaseFragment;
import com.valmetec.footprint.config.net.SimpleSubscriber;
import com.valmetec.footprint.config.net.Transformers;
import com.valmetec.footprint.config.net.api.ApiFactory;
import com.valmetec.footprint.entity.RecordInfo;
import com.valmetec.footprint.util.EventMsg;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordListFragment extends BaseFragment {
    private static final String TAG = "RecordListFragment";
    /**
     * Holds the loaded records. Once noMore is set, it also holds one blank ListBean at the end
     * that fills the "no more" row's position.
     */
    private List<RecordInfo.ListBean> mList = new ArrayList<RecordInfo.ListBean>();
    private RecyclerView recyclerView;
    /**
     * Page numbers start at 1. The scroll listener raises this before a request, and onError
     * lowers it again above page 1.
     */
    private int mPage = 1;
    private RecyclerView.Adapter adapter;
    /**
     * Set when mList reaches the server's total. Only the 1001 refresh clears it.
     */
    private boolean noMore = false;
    /**
     * Both view type values differ from 0, the default type that super.getItemViewType returns for
     * record rows.
     */
    private static final int TYPE_NO_MORE = 1010;
    private static final int EMPTY_VIEW = 1011;
    /**
     * True after a response whose list was empty, and false after any non-empty page.
     */
    private boolean showEmpty = false;
    /**
     * Stops repeated scroll-idle events from starting overlapping requests.
     */
    private boolean loading = false;

    @Override
    protected void initOnCreateView() {
        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        getData();
        adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Any type besides the two markers falls through to a record row.
                switch (viewType) {
                    case TYPE_NO_MORE:
                        return new NoMoreViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_no_more, parent, false));
                    case EMPTY_VIEW:
                        return new EmptyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, parent, false));
                }
                return new RecordViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_record, parent, false));
            }

            @Override
            public int getItemViewType(int position) {
                // With an empty list, getItemCount gives 1, so a single empty view is shown.
                if (showEmpty) {
                    return EMPTY_VIEW;
                }
                // The last index is the blank entry that getData appends. For example, with 12
                // records plus the blank, position 12 maps to TYPE_NO_MORE.
                if (noMore) {
                    if (position == mList.size() - 1) {
                        return TYPE_NO_MORE;
                    }
                }
                return super.getItemViewType(position);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Only record rows are bound, so the blank ListBean and the empty view are never
                // formatted.
                if (holder instanceof RecordViewHolder) {
                    TextView tv_title = holder.itemView.findViewById(R.id.tv_title);
                    TextView tv_address = holder.itemView.findViewById(R.id.tv_address);
                    TextView tv_date = holder.itemView.findViewById(R.id.tv_date);
                    TextView tv_date_str = holder.itemView.findViewById(R.id.tv_date_str);
                    // createDate is parsed as "yyyy-MM-dd HH:mm:ss". A time of 08:30:15 gives the
                    // title "08:30扫码登记成功".
                    tv_title.setText(dealTimeFormat(mList.get(position).getCreateDate()) + "扫码登记成功");
                    tv_address.setText(mList.get(position).getBuildingName());
                    tv_date.setText(dealDateFormat(mList.get(position).getCreateDate()));
                    tv_date_str.setText("登记时间：" + dealTimeFormat(mList.get(position).getCreateDate()));

                }


            }

            @Override
            public int getItemCount() {
                if(mList.size()==0&&showEmpty ){
                    return 1;
                }
                return mList.size();
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The next page loads once scrolling stops with the last adapter position visible.
                // noMore, or a page still loading, stops further paging.
                int lastItem = recyclerView.getAdapter().getItemCount() - 1;
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // With no items, lastItem is -1 and findLastVisibleItemPosition also returns -1.
                // The childCount check stops that match from triggering a load.
                int childCount=recyclerView.getChildCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == lastItem && childCount > 0) {
                    if (noMore || loading) {
                        return;
                    }
                    mPage++;
                    getData();
                }
            }

        });


    }

    /**
     * Page size "5" and the page number are sent as strings. For example, with total 12, page 3
     * brings mList to 12. That meets the total, so noMore is set and a placeholder makes 13
     * entries. A failed page is asked again on the next scroll to the end.
     */
    private void getData() {
        // Set before the request; onError and onSuccess both clear it.
        loading = true;
        ApiFactory.userAPI()
                .getRecordList("5", mPage + "")
                .compose(Transformers.<ApiResponse<RecordInfo>>switchSchedulers())
                .subscribe(new SimpleSubscriber<ApiResponse<RecordInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        if (mPage > 1) {
                            mPage--;
                        }
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(ApiResponse<RecordInfo> response) {
                        loading = false;
                        // An empty page sets showEmpty but leaves mList unchanged.
                        if (response.result.getList().isEmpty()) {
                            //数据为空
                            showEmpty=true;
                            adapter.notifyDataSetChanged();
                        } else {
                            showEmpty=false;
                            mList.addAll(response.result.getList());
                            adapter.notifyDataSetChanged();
                            if (mList.size() >= response.result.getTotal()) {
                                //到底部了
                                noMore = true;
                                // This blank entry takes the last position, which getItemViewType
                                // turns into the "no more" row.
                                mList.add(new RecordInfo.ListBean());
                            }
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(EventMsg eventMsg) {
        // Paging is reset so the list is rebuilt from the first page, and the emptied list is shown
        // at once. showEmpty is set again by getData's response.
        if (eventMsg.code == 1001) {
            mPage = 1;
            mList.clear();
            adapter.notifyDataSetChanged();
            // The placeholder disappears with clear(), and resetting noMore lets paging run again.
            noMore = false;
            getData();
        }
    }

    @Override
    public int provideLayoutId() {
        return R.layout.fragment_record_list;
    }

    /**
     * These holders have no fields. Their class only tells onBindViewHolder which rows to skip.
     */
    private class NoMoreViewHolder extends RecyclerView.ViewHolder {

        public NoMoreViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Rebuilds a "yyyy-MM-dd HH:mm:ss" value in the "yyyy年MM月dd日" pattern. Both formats use the
     * default time zone, so the calendar date stays the same.
     */
    public static String dealDateFormat(String oldDate) {
        Date date = null;
        DateFormat simpleDateFormat = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oldDate);
            simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return simpleDateFormat.format(date);
    }

    /**
     * Keeps hours and minutes only: 08:30:15 becomes "08:30".
     */
    public static String dealTimeFormat(String oldDate) {
        Date date = null;
        DateFormat simpleDateFormat = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oldDate);
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return simpleDateFormat.format(date);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in initOnCreateView, so a recreated view registers again
        // without a duplicate.
        EventBus.getDefault().unregister(this);
    }
}
