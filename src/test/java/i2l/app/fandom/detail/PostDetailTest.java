package i2l.app.fandom.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import i2l.app.fandom.R;
import i2l.app.fandom.content.detail.ActContentsDetail;
import i2l.app.fandom.content.detail.FragContentDetailType1;
import i2l.app.fandom.content.detail.FragContentDetailType3;
import org.junit.Test;

/** A post opens in its board's detail style and counts the view. */
public class PostDetailTest extends DetailTestBase {

    private Object detailFragment() {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    @Test
    public void opensStyleThreeAndStyleOneAndCountsTheView() throws Exception {
        openCafe();
        int views = post(2).getInt("view");
        host.tap("layoutItem1", 0); // portal: "Tour announced", board 101, detail style 3
        assertTrue(host.top() instanceof ActContentsDetail);
        assertTrue(detailFragment() instanceof FragContentDetailType3);
        assertEquals("Tour announced", text("txtTitle", 0));
        assertEquals(views + 1, post(2).getInt("view"));
        // the parts are written in the cafe's body text colour (#000000), as in style 1
        assertEquals(Color.parseColor("#000000"), ((TextView) host.find("txtDesc", 1)).getCurrentTextColor());

        host.tap("btnBack", 0);
        host.tap("layoutItem1", 1); // portal: "Everything in one post", board 102, detail style 1
        assertTrue(detailFragment() instanceof FragContentDetailType1);
        assertEquals("Everything in one post", text("actionBarTitle", 0));
        assertEquals(8, ((RecyclerView) host.find("recyclerView", 0)).getAdapter().getItemCount()); // header + 7 parts
    }

    @Test
    public void opensByIndexFromAPushAndMarksItRead() throws Exception {
        startToMain();
        host.push("{\"idx\":501,\"cafeIdx\":1,\"contentsIdx\":4,\"type\":\"newcontents\",\"title\":\"New post\",\"nickname\":\"Bob\"}");
        assertEquals("1", text("txtPushCount", 0));
        host.open(0);
        assertTrue(detailFragment() instanceof FragContentDetailType1); // board and style fetched with the post
        assertEquals("Everything in one post", text("actionBarTitle", 0));
        host.back();
        assertTrue(host.describe().indexOf("txtPushCount") < 0);
    }
}
