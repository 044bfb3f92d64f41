/*
 * Runs the LitePal table classes under Robolectric, with every test first switched to a database
 * named after one phone-number account and switched back to the default afterwards. Tests write
 * rows through the table classes' chained setters and read them back with LitePal queries or raw
 * SQL. They check that rows stay in the database they were written to, that deleting by account
 * leaves another account's rows, and that saved rows update in place. The rest check contact
 * de-duplication, the sort order of messages, and recipients carried in an Intent.
 */
package com.sd.quantum.email.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The tables as the screens store and query them: per-user databases, recipients, and the cleanup queries. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Before
    public void open() {
        // LitePal has to be initialised with the application context before use can switch
        // databases.
        LitePal.initialize(RuntimeEnvironment.getApplication());
        // fromDefault takes the default database settings under a new name, so every test starts
        // in the database 13800000001 unless it switches itself.
        LitePal.use(LitePalDB.fromDefault("13800000001"));
    }

    @After
    public void close() {
        // Restores the default database, so one test's switch, such as the one to 13800000002,
        // cannot leak into the next.
        LitePal.useDefault();
    }

    /** Stores a message the way the list does: the row first, then its recipients. */
    private LocalMsg store(String account, long uid, long sent) {
        LocalMsg msg = new LocalMsg().setUID(uid).setAccount(account).setFolderName("INBOX").setSubject("s" + uid)
                .setSendDateMillis(sent);
        LocalTo to = new LocalTo().setAddress("to@qmail.test").setNickname("to").setLocalMsg(msg);
        LocalCc cc = new LocalCc().setAddress("cc@qmail.test").setLocalMsg(msg);
        msg.setToList(new ArrayList<>(Collections.singletonList(to))).setCcList(new ArrayList<>(Collections.singletonList(cc)));
        // The message is saved first so that it has a row id when its recipients, which point at
        // it through setLocalMsg, are written by the two saveAll calls.
        msg.save();
        LitePal.saveAll(msg.getToList());
        LitePal.saveAll(msg.getCcList());
        return msg;
    }

    @Test
    public void aMessageIsFoundWithItsRecipientsInItsUsersDatabaseOnly() {
        store("a@qmail.test", 7, 1000);
        // Passing true to findFirst loads associations eagerly, so the to and cc lists come back
        // filled; the lookup in the other database only expects null and uses the plain form.
        LocalMsg found = LitePal.where("uid= ? and folderName= ? and account = ?", "7", "INBOX", "a@qmail.test")
                .findFirst(LocalMsg.class, true);
        assertEquals("s7", found.getSubject());
        assertEquals("to@qmail.test", found.getToList().get(0).getAddress());
        assertEquals("cc@qmail.test", found.getCcList().get(0).getAddress());

        // The same query in the database of account 13800000002 must find nothing, because the row
        // was written only to 13800000001.
        LitePal.use(LitePalDB.fromDefault("13800000002"));
        assertNull(LitePal.where("uid= ? and folderName= ? and account = ?", "7", "INBOX", "a@qmail.test")
                .findFirst(LocalMsg.class));
    }

    @Test
    public void unbindingAnAccountDeletesItsMailRecipientsAndFilesOnly() {
        LocalMsg mine = store("a@qmail.test", 1, 1000);
        store("b@qmail.test", 2, 2000);
        new LocalFile().setName("x.txt").setLocalMsg(mine).save();

        // Files are deleted first, through the ids of account a's messages, because once those
        // messages are deleted this subquery would no longer find them.
        Cursor c = LitePal.findBySQL("delete from localfile where localmsg_id in (select id from localmsg where account = ?)", "a@qmail.test");
        // The statement runs through a cursor, which is moved once and then closed to release it.
        c.moveToFirst();
        c.close();
        // The assertions below expect deleting a's messages to take their recipient rows too, so
        // one LocalTo, b's, remains.
        LitePal.deleteAll(LocalMsg.class, "account = ?", "a@qmail.test");

        assertEquals(0, LitePal.count(LocalFile.class));
        assertEquals(1, LitePal.findAll(LocalMsg.class).size());
        assertEquals(1, LitePal.findAll(LocalTo.class).size());
        assertEquals("b@qmail.test", LitePal.findAll(LocalMsg.class).get(0).getAccount());
    }

    @Test
    public void savedRowsUpdateInPlaceAndBooleansMatchAsOneOrZero() {
        // The boolean is stored as 1 or 0, which is why the query below matches currentAddress
        // against the string "1".
        new LocalServicePlatform().setPlatformAddress("http://a:1").setCurrentAddress(false).save();
        LocalServicePlatform current = new LocalServicePlatform().setPlatformAddress("http://b:2").setCurrentAddress(true);
        current.save();
        // Saving a row that was already saved updates it instead of inserting again: two rows
        // remain, and the current one reads back with cipher port 2.
        current.setCipherPort(2).save();

        LocalServicePlatform found = LitePal.where("currentAddress = ?", "1").findFirst(LocalServicePlatform.class);
        assertEquals("http://b:2", found.getPlatformAddress());
        assertEquals(2, found.getCipherPort());
        assertEquals(2, LitePal.findAll(LocalServicePlatform.class).size());
    }

    @Test
    public void aSenderKeptAsAContactIsFoundAgainByItsEncodedAddress() {
        com.sd.quantum.email.contact.ContactUtil.checkAndSave("erin@example.net", "Erin");
        // The second call passes an encoded-word header form with an empty nickname; a count of
        // one means it must not create a second contact.
        com.sd.quantum.email.contact.ContactUtil.checkAndSave("=?UTF-8?B?ZXJpbkBleGFtcGxlLm5ldA==?=", "");
        assertEquals(1, LitePal.count(LocalContact.class));
    }

    @Test
    public void mailListsSortNewestFirst() {
        List<LocalMsg> list = new ArrayList<>(Arrays.asList(new LocalMsg().setSendDateMillis(1),
                new LocalMsg().setSendDateMillis(3), new LocalMsg().setSendDateMillis(2)));
        // Sorting uses LocalMsg's natural order, which the asserts expect to be newest first: send
        // times 1, 3, 2 become 3, 2, 1.
        Collections.sort(list);
        assertEquals(3, list.get(0).getSendDateMillis());
        assertEquals(1, list.get(2).getSendDateMillis());
    }

    @Test
    public void recipientsReachTheRevocationScreenThroughAnIntent() {
        LocalTo to = new LocalTo().setAddress("to@qmail.test").setNickname("to").setRevocation(true);
        Intent intent = new Intent().putParcelableArrayListExtra("to", new ArrayList<>(Collections.singletonList(to)));
        // Putting the intent's extras back into it copies the bundle once more before the list is
        // read back.
        intent.putExtras(intent.getExtras());
        ArrayList<LocalTo> back = intent.getParcelableArrayListExtra("to");
        assertEquals("to@qmail.test", back.get(0).getAddress());
        assertTrue(back.get(0).isRevocation());
        // The select flag was never set, so it reads back false, while revocation keeps the true
        // it was given.
        assertFalse(back.get(0).isSelect());
    }
}
