/*
 * Checks that Validator.valid demands a match of the whole value.
 */
package sedi.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void phonePatternMustMatchTheWholeValue() {
        // the pattern the sign-in, partner and phone confirmation screens use
        String phone = "^[+][0-9]{9,15}$";
        assertTrue(Validator.valid(phone, "+79123456789"));
        // Without the leading plus the pattern fails.
        assertFalse(Validator.valid(phone, "89123456789"));
        // Dashes are outside [0-9].
        assertFalse(Validator.valid(phone, "+7912-345-67-89"));
        // Four digits fall short of the nine required.
        assertFalse(Validator.valid(phone, "+7912"));
        // Null yields false rather than throwing.
        assertFalse(Validator.valid(phone, null));
    }
}
