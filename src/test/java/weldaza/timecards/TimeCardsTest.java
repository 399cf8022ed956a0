/*
 * Tests drive the card list screen (Main) and the editor (TimeCardEdit) under Robolectric, seeding
 * and reading back the app's private TimeCards.asv file. The helpers build cards, write and read
 * that file with Java serialization, fetch views after idling the main looper, and open the editor
 * at a list position. Each test seeds the file, builds activities through setup, acts through
 * clicks and typed text, then checks rows, the saved file or the next started intent. Saving
 * follows the activity lifecycle, so the delete test moves Main through pause and stop before it
 * reads the file back.
 */
package weldaza.timecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** What the app does, driven through its activities and the TimeCards.asv file. */
@RunWith(RobolectricTestRunner.class)
public class TimeCardsTest
{
    /**
     * The application context; the file helpers and the editor intent both use it, so the tests
     * touch the same private file the activities read.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a card whose notes derive from its title, so card("Shop", 20, 12.5) carries the notes
     * "Shop notes" that the row test expects; addHours is skipped for zero, so a zero-hour card
     * gets no addHours call at all.
     */
    static TimeCard card(String title, double rate, double hours)
    {
        TimeCard card = new TimeCard();
        card.setTitle(title);
        card.setNotes(title + " notes");
        card.setPayRate(rate);
        if(hours != 0) card.addHours(hours);
        return card;
    }

    /**
     * MODE_PRIVATE replaces any earlier contents, so each call leaves exactly these cards in
     * order; the list is copied into an ArrayList because Arrays.asList returns a different List
     * class, and load casts what it reads back to ArrayList.
     */
    void save(TimeCard... cards) throws Exception
    {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("TimeCards.asv", Context.MODE_PRIVATE)))
        {
            out.writeObject(new ArrayList<>(Arrays.asList(cards)));
        }
    }

    /**
     * Throws if the file is missing or holds something other than a serialized list, so callers
     * use it only after something has been saved.
     */
    @SuppressWarnings("unchecked")
    ArrayList<TimeCard> load() throws Exception
    {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("TimeCards.asv")))
        {
            return (ArrayList<TimeCard>) in.readObject();
        }
    }

    /**
     * Idling the main looper first runs queued main-thread work, so the list's count and its
     * laid-out children reflect the latest changes before they are read.
     */
    static ListView list(Main main)
    {
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.timeCardListView);
    }

    static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value)
    {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * performClick runs the view's click listener synchronously, so its effects can be asserted on
     * the next line.
     */
    static void click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
    }

    /**
     * The index_value extra names the card's position in the saved list; setup runs create, start
     * and resume, so the editor's fields are already filled when it returns.
     */
    TimeCardEdit openEditor(int index)
    {
        Intent intent = new Intent(context, TimeCardEdit.class).putExtra("index_value", index);
        return Robolectric.buildActivity(TimeCardEdit.class, intent).setup().get();
    }

    @Test
    public void launchShowsSavedCardsAndNoneWithoutAReadableFile() throws Exception
    {
        // No file exists yet in a fresh test, so Main starts with an empty list.
        assertEquals(0, list(Robolectric.buildActivity(Main.class).setup().get()).getCount());

        // Plain bytes, not a serialized object, so reading this file fails.
        try (OutputStream out = context.openFileOutput("TimeCards.asv", Context.MODE_PRIVATE))
        {
            out.write("not a card list".getBytes());
        }
        ActivityController<Main> unreadable = Robolectric.buildActivity(Main.class).setup();
        assertEquals(0, list(unreadable.get()).getCount());
        unreadable.pause().stop(); // the unreadable file is kept aside, not overwritten
        // Stopping Main leaves the unreadable bytes in TimeCards.asv.bak exactly as they were
        // written.
        assertEquals("not a card list", new String(Files.readAllBytes(context.getFileStreamPath("TimeCards.asv.bak").toPath())));

        // The list keeps the saved order, so Farm, saved second, is the row at position 1.
        save(card("Shop", 15, 0), card("Farm", 15, 0));
        ListView list = list(Robolectric.buildActivity(Main.class).setup().get());
        assertEquals(2, list.getCount());
        assertEquals("Farm", text(list.getChildAt(1), R.id.textViewTitle));
    }

    @Test
    public void fabAddsABlankCardAndShowsTheSnackbar()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(main, R.id.fab);

        ListView list = list(main);
        assertEquals(1, list.getCount());
        TimeCard card = (TimeCard) list.getItemAtPosition(0);
        assertEquals("Blank Card", card.getTitle());
        assertEquals("Tap on card to edit data or add hours", card.getNotes());
        assertEquals(0.0, card.getHours(), 0);
        assertEquals(15.0, card.getPayRate(), 0);
        assertEquals("Blank Card", text(list.getChildAt(0), R.id.textViewTitle));
        // The snackbar's text view lives in the window's decor view, not in the activity's content
        // layout.
        assertEquals("New time card created!", text(main.getWindow().getDecorView(), R.id.snackbar_text));
    }

    @Test
    public void rowShowsHoursAndPayAfterTaxes() throws Exception
    {
        save(card("Shop", 20, 12.5));
        View row = list(Robolectric.buildActivity(Main.class).setup().get()).getChildAt(0);

        assertEquals("Shop", text(row, R.id.textViewTitle));
        assertEquals("Hours: 12.50", text(row, R.id.textViewHours));
        // 20 per hour times 12.5 hours is 250, and 192.50 is 77 percent of that; the save test's
        // 61.60 from 20 times 4 hours follows the same ratio.
        assertEquals("Pay after taxes: 192.50", text(row, R.id.textViewPay));
        assertEquals("Shop notes", text(row, R.id.textViewNotes));
    }

    @Test
    public void deleteRemovesThatRowAndIsSavedOnStop() throws Exception
    {
        save(card("Shop", 15, 0), card("Farm", 15, 0));
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        list(main).getChildAt(0).findViewById(0).performClick(); // the delete button carries its row's position as id

        ListView list = list(main);
        assertEquals(1, list.getCount());
        assertEquals("Farm", text(list.getChildAt(0), R.id.textViewTitle));
        // Pausing and stopping is what writes the shortened list, so loading before this would
        // still find both cards.
        controller.pause().stop();
        ArrayList<TimeCard> saved = load();
        assertEquals(1, saved.size());
        assertEquals("Farm", saved.get(0).getTitle());
    }

    @Test
    public void tappingARowSavesAndOpensTheEditorAtItsPosition() throws Exception
    {
        save(card("Shop", 15, 0));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The new blank card is appended after Shop, so it sits at position 1.
        click(main, R.id.fab);

        list(main).getChildAt(1).performClick();

        // Two cards in the file show that tapping the row wrote the unsaved blank card before
        // leaving.
        assertEquals(2, load().size());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TimeCardEdit.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("index_value", -1));
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "de") // the rate keeps its dot, which Save's parseDouble reads back
    public void editorShowsTheCardAndItsLog() throws Exception
    {
        // The two addHours calls give two log entries, which the log container shows as two
        // children.
        TimeCard shop = card("Shop", 15, 2);
        shop.addHours(3);
        save(card("Farm", 15, 0), shop);

        TimeCardEdit edit = openEditor(1);

        View screen = edit.getWindow().getDecorView();
        assertEquals("Shop", text(screen, R.id.editTextTitle));
        // The rate shows two decimals even under the de qualifier.
        assertEquals("15.00", text(screen, R.id.editTextPayrate));
        assertEquals("Shop notes", text(screen, R.id.editTextNotes));
        assertEquals("", text(screen, R.id.editTextAddHours));
        assertEquals(2, ((LinearLayout) edit.findViewById(R.id.logContainer)).getChildCount());
    }

    @Test
    public void addHoursAddsAndLogsTheNumberAndIgnoresAnEmptyField() throws Exception
    {
        save(card("Shop", 15, 1));
        TimeCardEdit edit = openEditor(0);

        type(edit, R.id.editTextAddHours, "2.5");
        click(edit, R.id.buttonAddHours);
        // The second click adds nothing, so the total is 1 plus 2.5, which is 3.5, and the log
        // holds only the initial entry and the 2.5 entry.
        click(edit, R.id.buttonAddHours);
        type(edit, R.id.editTextAddHours, ".");
        click(edit, R.id.buttonAddHours); // not a number: the field shows an error, nothing is added

        assertEquals(3.5, edit.timeCard.getHours(), 1e-9);
        LinearLayout log = edit.findViewById(R.id.logContainer);
        assertEquals(2, log.getChildCount());
        assertTrue(((TextView) log.getChildAt(1)).getText().toString().endsWith("2.5 hours added"));
    }

    @Test
    public void saveWritesTheFieldsAndHoursAndMainShowsThem() throws Exception
    {
        save(card("Blank Card", 15, 0));
        TimeCardEdit edit = openEditor(0);
        type(edit, R.id.editTextAddHours, "4");
        click(edit, R.id.buttonAddHours);
        type(edit, R.id.editTextTitle, "Shop");
        type(edit, R.id.editTextPayrate, "");
        click(edit, R.id.saveButton); // no pay rate: the field shows an error and nothing is saved
        assertFalse(edit.isFinishing());
        // The file still holds the seeded title, which proves the failed save wrote nothing.
        assertEquals("Blank Card", load().get(0).getTitle());
        type(edit, R.id.editTextPayrate, "20");
        type(edit, R.id.editTextNotes, "Weekends");

        click(edit, R.id.saveButton);

        TimeCard saved = load().get(0);
        assertEquals("Shop", saved.getTitle());
        assertEquals(20.0, saved.getPayRate(), 0);
        assertEquals("Weekends", saved.getNotes());
        // The 4 hours added before the failed save survive into the successful one.
        assertEquals(4.0, saved.getHours(), 0);
        assertTrue(edit.isFinishing());
        Intent next = shadowOf(edit).getNextStartedActivity();
        // The intent the editor started is the one passed on to build the next Main, so that Main
        // launches the way the editor asked.
        View row = list(Robolectric.buildActivity(Main.class, next).setup().get()).getChildAt(0);
        assertEquals("Pay after taxes: 61.60", text(row, R.id.textViewPay));
    }

    @Test
    public void cancelDropsUnsavedEditsAndAddedHours() throws Exception
    {
        save(card("Shop", 15, 0));
        TimeCardEdit edit = openEditor(0);
        type(edit, R.id.editTextAddHours, "4");
        click(edit, R.id.buttonAddHours);
        type(edit, R.id.editTextTitle, "Farm");

        click(edit, R.id.cancelButton);

        assertTrue(edit.isFinishing());
        Intent next = shadowOf(edit).getNextStartedActivity();
        View row = list(Robolectric.buildActivity(Main.class, next).setup().get()).getChildAt(0);
        assertEquals("Shop", text(row, R.id.textViewTitle));
        // Zero hours on the row show that hours added in the editor are dropped when the edit is
        // cancelled.
        assertEquals("Hours: 0.00", text(row, R.id.textViewHours));
    }

    @Test
    public void cardsSurviveTheAppStoppingAndStarting()
    {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        click(controller.get(), R.id.fab);
        // Destroying the activity makes the next Main start from the saved file alone, so its one
        // card can only come from what stop wrote.
        controller.pause().stop().destroy();

        assertEquals(1, list(Robolectric.buildActivity(Main.class).setup().get()).getCount());
    }
}
