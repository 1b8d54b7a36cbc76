/*
 * Exercises PushMessageDao on the Robolectric application's storage. It saves new messages, lists
 * them per sender with the newest first, and counts unread messages overall and per sender. It
 * also updates a message's status by saving it again and deletes a message.
 */
package com.pelderio.smartvideophone.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store behind the push message screens: per sender, newest first, unread counts. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageDaoTest {
	private PushMessage message(int seq, String com, String tag) {
		PushMessage m = new PushMessage();
		m.setId(-1);
		m.setSequence(seq);
		m.setCom(com);
		m.setMsgType("1");
		m.setMsgTag(tag);
		m.setUrl("");
		m.setDate("2026-12-12 10:00:0" + seq);
		m.setStatus("0");
		return m;
	}

	@Test
	public void savedMessagesAreListedPerSenderAndCountedUntilRead() {
		PushMessageDao dao = new PushMessageDao(RuntimeEnvironment.getApplication());
		// Even an empty store returns a message from getLast, with id -1.
		assertEquals(-1, dao.getLast().getId());
		dao.save(message(1, "交警", "a"));
		dao.save(message(2, "保险", "b"));
		dao.save(message(3, "交警", "c"));

		List list = dao.listByCom("交警");
		assertEquals(2, list.size());
		PushMessage newest = (PushMessage) list.get(0);
		assertEquals("c", newest.getMsgTag());
		assertEquals(3, dao.countUnread());
		assertEquals(2, dao.countUnreadByCom("交警"));
		assertEquals(3, dao.getLast().getSequence());

		// Saving a message that already has an id updates it and adds no row: the total stays 3
		// while the sender's unread count drops to 1.
		newest.setStatus("1");
		dao.save(newest);
		assertEquals(1, dao.countUnreadByCom("交警"));
		assertEquals(3, dao.listAll().size());

		dao.delete(newest);
		assertNull(dao.getById(newest.getId()));
		assertEquals(2, dao.listAll().size());
	}
}
