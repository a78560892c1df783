/*
 * Tests EmergencyListActivity's FAMILY and GROUP lists against the server. Contacts are picked
 * through a test contacts provider. A registered number is added, a number already in the list is
 * refused, a number with no account leads to a share chooser with an invite, and deleting an entry
 * asks first and then removes it on the server. In the FAMILY list an entry of view type -1
 * follows the contacts, so its size runs one above the contact count; the GROUP list shows no such
 * entry.
 */
package com.prilano.BigBoss.activity.emergency;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.EmergencyType;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.prilano.BigBoss.SettingsTestSupport.addContact;
import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmergencyListActivityTest {

    /** The phone's contacts: one contact whose numbers are {@link #numbers}. */
    public static class Contacts extends ContentProvider {
        /**
         * Set before each pick; query reads it at call time, so every query sees the numbers from
         * the most recent pick call.
         */
        static List<String> numbers;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries on contacts paths get the single contact with id 7, which matches the URI
            // the picker result returns; any other query, such as the phone lookup, gets one row
            // per number in numbers.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{"7", "Picked", "1"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String n : numbers) {
                c.addRow(new Object[]{n});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static EmergencyListActivity start(EmergencyType type, int items) {
        // Registers the provider under the contacts authority so the activity's queries reach it
        // and not the system contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        EmergencyListActivity activity = Robolectric.buildActivity(EmergencyListActivity.class,
                new Intent().putExtra(Extra.ENUM_TYPE, type)).setup().get();
        // Waits for the server's list to arrive and the loading dialog to close, so tests start
        // from a loaded list of the given size.
        waitFor(() -> activity.emergencies.size() == items && !activity.loadingDialog.isShowing());
        return activity;
    }

    /** Picks the contact from the phone's contact picker, as the add button asks. */
    static void pick(EmergencyListActivity activity, String... numbers) {
        // Each call replaces the numbers, so one contact can carry different numbers in different
        // picks.
        Contacts.numbers = Arrays.asList(numbers);
        activity.findViewById(R.id.add_contact).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    @Test
    public void familyListedOneAddedFromThePickerAndADuplicateRefused() {
        String token = signIn(user("Keeper"));
        String sister = userDetail(user("Sister")).get("phoneNumber").getAsString();
        String brother = userDetail(user("Brother")).get("phoneNumber").getAsString();
        addContact(token, sister, "FAMILY");
        EmergencyListActivity activity = start(EmergencyType.FAMILY, 2);
        assertEquals(-1, activity.emergencies.get(1).viewType);

        // With two numbers the activity asks which one to use; item 1 is the second number, the
        // registered one.
        pick(activity, "abc", "+" + brother);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 1, 1);
        waitFor(() -> activity.emergencies.size() == 3);
        assertEquals("Brother", activity.emergencies.get(1).name);
        // The new contact goes before the -1 entry, which stays last.
        assertEquals(-1, activity.emergencies.get(2).viewType);
        // The server now holds both FAMILY contacts.
        assertEquals(2, get(token, "emergency/list/FAMILY").getAsJsonArray("data").size());

        // A single number needs no choice dialog, and because it is already in the list it is
        // refused without adding anything.
        pick(activity, sister);
        waitFor(() -> "This phone number is already in your list".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, activity.emergencies.size());
    }

    @Test
    public void unknownNumberOffersTheInviteAndDeleteAsksFirst() {
        String token = signIn(user("Inviter"));
        addContact(token, userDetail(user("Friend")).get("phoneNumber").getAsString(), "GROUP");
        EmergencyListActivity activity = start(EmergencyType.GROUP, 1);

        // This number belongs to no account, so instead of adding it the activity offers an invite
        // through a share chooser.
        pick(activity, "555-0100");
        waitFor(() -> !activity.loadingDialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("not registered"));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Lets the RecyclerView lay out its rows before the first child is read.
        idle();
        assertEquals("Friend", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete happens only after this confirmation, and afterwards the server's GROUP list
        // is empty.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.emergencies.isEmpty());
        assertEquals(0, get(token, "emergency/list/GROUP").getAsJsonArray("data").size());
    }
}
