/*
 * Unit tests for IMKey, GetOpt and ValTokenizer: how keys are made and checked, how options are
 * read with attached or separate arguments, how errors are counted, and how empty fields are kept.
 */
package mellevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest
{
    @Test
    public void keysAreEightCharactersOfTheBase64Md5FromIndexThree()
    {
        // MD5("abc") in Base64 is kAFQmDzST7DWlj99KOF/cg==
        assertEquals("QmDzST7D", IMKey.genKey("abc"));
        assertTrue(IMKey.checkKey("abc", "QmDzST7D"));
        String key = IMKey.genStudyKey("an", "P123");
        assertEquals("ONOGg9r1", key);
        // checkStudyKey accepts the second value with or without the leading 'P' used when the key
        // was made, and rejects a different first value.
        assertTrue(IMKey.checkStudyKey("an", "123", key));
        assertTrue(IMKey.checkStudyKey("an", "P123", key));
        assertFalse(IMKey.checkStudyKey("other", "123", key));
    }

    @Test
    public void getOptReadsOptionsAndTheirArguments()
    {
        // A ':' after a letter in "t:e:i:" means the option takes an argument, given either as the
        // next word (-t X) or attached (-eY).
        GetOpt opt = new GetOpt(new String[] {"-t", "X", "-eY", "-i", "Z"}, "t:e:i:");
        for (String[] expected : new String[][] {{"t", "X"}, {"e", "Y"}, {"i", "Z"}}) {
            assertEquals(expected[0], opt.getNextOption());
            assertEquals(expected[1], opt.getArgument());
        }
        // After the last option getNextOption gives null, and the error count stays 0.
        assertNull(opt.getNextOption());
        assertEquals(0, opt.getError());
    }

    @Test
    public void getOptCountsUnknownOptionsAndMissingArguments()
    {
        GetOpt unknown = new GetOpt(new String[] {"-x"}, "t:");
        // An unknown option comes back as "?", then the options end; an option missing its
        // argument also gives "?", and both leave a non-zero error.
        assertEquals("?", unknown.getNextOption());
        assertNull(unknown.getNextOption());
        assertNotEquals(0, unknown.getError());
        GetOpt missing = new GetOpt(new String[] {"-t"}, "t:");
        assertEquals("?", missing.getNextOption());
        assertNotEquals(0, missing.getError());
    }

    @Test
    public void valTokenizerKeepsEmptyFields()
    {
        // Trace: "a" ends at the delimiter at index 1, so the position moves to 2. The delimiter
        // found at 2 gives "" and moves to 3. No delimiter is left, so "b" runs to length 4 and
        // the position becomes 5. 5 > 4 ends the tokens.
        ValTokenizer tok = new ValTokenizer("a\n\nb", '\n');
        assertEquals("a", tok.nextToken());
        assertEquals("", tok.nextToken());
        assertEquals("b", tok.nextToken());
        assertFalse(tok.hasMoreTokens());
    }
}
