/*
 * Checks the guardian list: another user adds the signed-in user's phone number as a FAMILY
 * contact. The screen must then list that user with name and email.
 */
package com.prilano.BigBoss.activity.settings;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.prilano.BigBoss.SettingsTestSupport.addContact;
import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyGuardinActivityTest {

    @Test
    public void listsThoseWhoNamedMe() {
        String token = signIn(user("Guardian"));
        // user returns a token without signing in, so the activity still acts as the guardian.
        String ward = user("Ward");
        // The link is made from the ward's side using the guardian's phone number from the server.
        addContact(ward, userDetail(token).get("phoneNumber").getAsString(), "FAMILY");
        JsonObject wardUser = userDetail(ward);
        MyGuardinActivity activity = Robolectric.setupActivity(MyGuardinActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // One row means the ward is the only user naming this guardian.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Ward", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(wardUser.get("email").getAsString(),
                ((TextView) list.getChildAt(0).findViewById(R.id.email)).getText().toString());
    }
}
