package i2l.app.fandom.detail;

import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.account.Steps;
import org.json.JSONObject;

/** Post-detail jobs start in cafe 1 (Aurora Fan Cafe), whose Home menu is a board portal. */
abstract class DetailTestBase extends JobTestBase {
    /** A post as the server has it now. */
    protected static JSONObject post(long idx) throws Exception {
        return Steps.api("GET", "contents/article/" + idx, null, null).getJSONArray("body").getJSONObject(0);
    }
}
