package i2l.app.fandom.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import i2l.app.fandom.R;
import java.time.LocalDate;
import org.junit.Test;

/** The event list and the monthly schedule. */
public class CalendarBoardsTest extends ContentTestBase {

    @Test
    public void eventsShowWhenTheyStartHowLongTheyRunOrThatTheyEnded() throws Exception {
        openCafe();
        openBoard(2, 1); // Events: a banner, then an upcoming, a running and a finished event
        assertEquals(4, list().getItemCount());
        assertTrue(rowText(1, R.id.txtEventNotice).startsWith("Starts: "));
        assertEquals("D-6day", rowText(2, R.id.txtEndTime)); // ends in seven days less the seconds gone by
        assertEquals("The event has ended", rowText(3, R.id.txtEventNotice));
    }

    @Test
    public void scheduleShowsThisMonthAndTheButtonsLoadOtherMonths() throws Exception {
        openCafe();
        openBoard(2, 0); // Schedule
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        assertEquals(String.format("%d.%02d", month.getYear(), month.getMonthValue()), text("txtMonth", 0));
        assertEquals(4, list().getItemCount()); // the notice, then three dates this month
        assertEquals("Fan meeting", rowText(1, R.id.txtName));
        assertEquals("5", rowText(1, R.id.txtDay));
        host.tap("btnRight", 0);
        LocalDate next = month.plusMonths(1);
        assertEquals(String.format("%d.%02d", next.getYear(), next.getMonthValue()), text("txtMonth", 0));
        assertEquals(2, list().getItemCount());
        assertEquals("Radio show", rowText(1, R.id.txtName));
        host.tap("btnLeft", 0);
        host.tap("btnLeft", 0);
        assertEquals(1, list().getItemCount()); // last month: the notice only
    }
}
