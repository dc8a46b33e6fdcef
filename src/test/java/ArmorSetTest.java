import static org.junit.Assert.*;

import org.junit.Test;

public class ArmorSetTest {
	static String sides(ArmorSet a) {
		return "" + a.hitLeft + a.hitTop + a.hitRight + a.hitBottom;
	}

	// a shot at the plane (22x27 at 100,100) costs a point on the piece it hits: the front 8 px the left count,
	// the tail 8 px the right, the middle's upper 20 px the top, below them the bottom; outside them all sides
	@Test
	public void checkHitDamagesSideHit() {
		ArmorSet a = new ArmorSet();
		// reset(1) starts every side at 3, so the first shot on the front 8 px leaves 2333.
		a.reset(1);
		a.checkHit(1, 102, 110, 100, 100, 22, 27);
		assertEquals("2333", sides(a));
		a.checkHit(1, 120, 110, 100, 100, 22, 27);
		assertEquals("2323", sides(a));
		a.checkHit(1, 110, 105, 100, 100, 22, 27);
		assertEquals("2223", sides(a));
		a.checkHit(1, 110, 124, 100, 100, 22, 27);
		assertEquals("2222", sides(a));
		// 90,90 is outside the plane, so every side loses a point: 2222 becomes 1111.
		a.checkHit(1, 90, 90, 100, 100, 22, 27);
		assertEquals("1111", sides(a));
		assertFalse(a.isDestroyed());
		// The left side goes from 1 to 0, and one side at 0 is enough to destroy the plane.
		a.checkHit(1, 102, 110, 100, 100, 22, 27);
		assertTrue(a.isDestroyed());
		a.repair();
		assertEquals("3333", sides(a));
		a.zero();
		assertTrue(a.isDestroyed());

		// upgraded armor takes as many hits as its reload for each point
		ArmorSet b = new ArmorSet();
		b.reset(2);
		// At reload 2 the first hit leaves the count unchanged and the second takes the point.
		b.checkHit(1, 102, 110, 100, 100, 22, 27);
		assertEquals("3333", sides(b));
		b.checkHit(1, 102, 110, 100, 100, 22, 27);
		assertEquals("2333", sides(b));
	}
}
