/*
 * Robolectric tests of UserDao, run against a database reset before each test and seeded with two
 * users: id 1, alice, then id 2, bob. They expect getAllUserInfo to list the newer insert first
 * and to give only that user status 1. They also expect re-inserting an id to replace its row,
 * userOffline and removeUser to touch only the row they name, and checkUserDBFile with external
 * storage unmounted to leave other files in the app's files folder.
 */
package com.zenvono.pay.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zenvono.pay.HostTest;
import com.zenvono.pay.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {
    private UserDao dao;

    @Before
    public void setUp() {
        // Every test expects exactly the rows inserted below, so rows left by an earlier test must
        // be gone. This call therefore comes before the DAO is fetched and seeded.
        HostTest.freshDatabase();
        dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insertUser(new UserInfo("1", "alice", "t1", "13800000001"));
        // Bob goes in last, with an empty mobile, and the tests expect this last insert to be the
        // user marked online.
        dao.insertUser(new UserInfo("2", "bob", "t2", ""));
    }

    @Test
    public void theLastUserInsertedIsTheOnlyOneOnline() {
        List<UserInfo> users = dao.getAllUserInfo();
        assertEquals(2, users.size());
        // The expected order is newest first: bob, inserted second, at index 0 and alice at index
        // 1.
        UserInfo bob = users.get(0);
        UserInfo alice = users.get(1);
        assertEquals("bob", bob.getUsername());
        assertEquals(1, bob.getStatus());
        assertEquals("alice", alice.getUsername());
        assertEquals("t1", alice.getToken());
        assertEquals("13800000001", alice.getMobile());
        // Status 1 marks the online user and 0 the others, so inserting bob is expected to have
        // set alice back to 0.
        assertEquals(0, alice.getStatus());
    }

    @Test
    public void offlineAndRemoveActOnTheirOwnRow() {
        // Re-inserting id 1 with token t3 must replace alice's row rather than add a third one;
        // the size check of 1 below depends on that.
        dao.insertUser(new UserInfo("1", "alice", "t3", ""));
        dao.userOffline("1");
        // Id 9 matches no user but the name bob does, and the single remaining row shows that
        // bob's row is expected to be deleted anyway.
        dao.removeUser("9", "bob");
        List<UserInfo> users = dao.getAllUserInfo();
        assertEquals(1, users.size());
        assertEquals("1", users.get(0).getId());
        assertEquals("t3", users.get(0).getToken());
        // Status 0 shows that userOffline cleared the online mark the re-insert gave alice.
        assertEquals(0, users.get(0).getStatus());
    }

    @Test
    public void aFailedCopyOfTheBundledDatabaseKeepsTheAppsOtherFiles() throws Exception {
        // Unmounted external storage is the condition under which this test expects the copy of
        // the bundled database to fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game-save");
        // createNewFile returns false when the file already exists, so this also checks that the
        // folder starts without it.
        assertTrue(other.createNewFile());
        dao.checkUserDBFile();
        // The unrelated file must survive whatever checkUserDBFile removes after the failed copy.
        assertTrue(other.exists());
    }
}
