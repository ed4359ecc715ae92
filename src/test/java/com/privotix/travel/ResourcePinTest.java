/*
 * Robolectric test that pins resource ids: each name under R's nested classes that the packaged
 * resources define must resolve to the same id as its R constant.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePinTest {

	/** Every resource that res defines has the id that the first commit's R.java gives it. */
	@Test
	public void everyDefinedResourceHasItsRJavaId() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int defined = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.privotix.travel");
				// getIdentifier gives 0 for an undefined name; only defined ones are compared and
				// counted.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					defined++;
				}
			}
		}
		// The floor stops the test passing vacuously when the lookups find nothing.
		assertTrue(defined > 500);
	}
}
