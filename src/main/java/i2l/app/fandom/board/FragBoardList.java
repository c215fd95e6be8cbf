/*
 * Shows an already-loaded list of boards in a vertical RecyclerView through AdapterBoards; nothing
 * is fetched and pull-to-refresh is switched off. On first creation the board list and style come
 * from the fragment arguments; after recreation they come from saved state, under the keys
 * BOARD_STYLE and BOARD_PARCELABLE. A tapped row is resolved to a position, and its BeanBoard is
 * handed to BuilderDao.actionBoardClick. The crop-image style adds spacing around rows, and
 * onDestroy lets the adapter cancel image downloads.
 */
package i2l.app.fandom.board;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.bean.BeanBoard;
import i2l.app.fandom.common.FandomConstant;
import i2l.app.fandom.listener.IRecyclerItemClickListener;

import java.util.ArrayList;

public class FragBoardList extends Fragment {
    private FrameLayout 			mLayoutContainer = null;
    private RecyclerView 			mRecycler = null;
    private SwipeRefreshLayout 		mSwipeRefreshWidget = null;
    private AdapterBoards 			mAdapter = null;
    private ArrayList<BeanBoard>	mBoardList = null;
    private FandomConstant.BOARD_STYLE_TYPE 		mStyle = null;

    /**
     * Attached to each row by the adapter. getChildAdapterPosition returns NO_POSITION for a view
     * being removed or not yet laid out, and such clicks are dropped.
     */
    private IRecyclerItemClickListener itemClickListener = new IRecyclerItemClickListener() {
        @Override
        public void onItemClick(View view) {

            int itemPosition = mRecycler.getChildAdapterPosition(view);
            if (itemPosition == RecyclerView.NO_POSITION)
                return;
           	BuilderDao.getInstance().actionBoardClick(mBoardList.get(itemPosition), getContext(), getFragmentManager());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.log("onCreateView");

        // The containsKey check covers a saved bundle written while mStyle was still null, which
        // has no keys; the arguments are read again in that case.
        if (savedInstanceState != null && savedInstanceState.containsKey("BOARD_STYLE")) {
            mStyle = FandomConstant.BOARD_STYLE_TYPE.fromInteger(savedInstanceState.getInt("BOARD_STYLE"));
            mBoardList = savedInstanceState.getParcelableArrayList("BOARD_PARCELABLE");
        } else {
            // The arguments must carry both keys. fromInteger turns the stored int back into the
            // style, the reverse of the value() call used when saving.
            mStyle = FandomConstant.BOARD_STYLE_TYPE.fromInteger(getArguments().getInt("BOARD_STYLE"));
            mBoardList = getArguments().getParcelableArrayList("BOARD_PARCELABLE");
        }

        View view = inflater.inflate(R.layout.list_recyclerview_swipe_refresh, container, false);
        mLayoutContainer = (FrameLayout)view.findViewById(R.id.layoutContainer);
        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        mSwipeRefreshWidget = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget);

        // The cafe body color string must be a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        mLayoutContainer.setBackgroundColor(Color.parseColor(BuilderDao.getInstance().getCafeInfo().getBodyColor()));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        mRecycler.setHasFixedSize(false);

        // Only CROPIMAGE_LIST_TYPE gets spacing between rows; other styles rely on the row layout
        // alone.
        switch (mStyle) {
            case CROPIMAGE_LIST_TYPE:
                int upside = getResources().getDimensionPixelSize(R.dimen.board_list_padding_upside);
                int side = getResources().getDimensionPixelSize(R.dimen.board_list_padding_side);
                mRecycler.addItemDecoration(new SpacesItemDecoration(upside, side));
                break;
            default:

                break;
        }

        // The adapter, the click listener and the decoration all index this same mBoardList.
        mAdapter = new AdapterBoards(getActivity(), mBoardList, itemClickListener, mStyle);
        mRecycler.setAdapter(mAdapter);

        // The shared layout wraps the list in a swipe-refresh widget; this screen has nothing to
        // reload, so it is disabled.
        mSwipeRefreshWidget.setOnRefreshListener(null);
        mSwipeRefreshWidget.setEnabled(false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are saved, once loaded, so that onCreateView can rebuild without the arguments.
        if (mStyle != null) {
            outState.putInt("BOARD_STYLE", mStyle.value());
            outState.putParcelableArrayList("BOARD_PARCELABLE", mBoardList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mAdapter is only assigned in onCreateView, hence the null check.
        if (mAdapter != null) {
            mAdapter.destroyView();
        }
    }

    /**
     * Every row gets side padding on both edges plus top padding. The last row also gets bottom
     * padding, e.g. for 5 boards position 4 gets (side, upside, side, upside) and positions 0 to 3
     * get (side, upside, side, 0).
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int sideSpace;
        private int upsideSpace;

        public SpacesItemDecoration(int upsideSpace, int sideSpace) {
            this.upsideSpace = upsideSpace;
            this.sideSpace = sideSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if(parent.getChildAdapterPosition(view) == mBoardList.size() - 1) {
                outRect.set(sideSpace, upsideSpace, sideSpace, upsideSpace);
            }else {
                outRect.set(sideSpace, upsideSpace, sideSpace, 0);
            }
        }
    }
}
