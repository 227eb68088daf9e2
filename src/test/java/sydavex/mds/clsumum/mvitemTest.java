/*
 * Checks that mvitem pads empty attributes and values when setting past the end, and gives "" or
 * zero when reading past the end or an empty part. The records are built with config's AM and VM
 * separators.
 */
package sydavex.mds.clsumum;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class mvitemTest {

    private static final String AM = String.valueOf(config.AM);
    private static final String VM = String.valueOf(config.VM);

    @Test
    public void setPadsWithEmptyAttributesAndValues() {
        mvitem amv = new mvitem();
        amv.SetData(3, "c");
        amv.SetData(2, 3, "z");
        // Attribute 3 pads attributes 1 and 2 as empty, and value 3 of attribute 2 pads two empty
        // values before "z".
        assertEquals(AM + VM + VM + "z" + AM + "c", amv.Contents());
        assertEquals(3, amv.DCount(2));
        assertEquals("", amv.GetData(2, 1));
        amv.SetData(2, 1, "x");
        assertEquals("x" + VM + VM + "z", amv.GetData(2));
    }

    @Test
    public void readsPastTheEndAndEmptyAttributes() {
        mvitem amv = new mvitem();
        amv.SetData("a" + AM + AM + "b1" + VM + "b2");
        // An empty attribute counts zero values, not one.
        assertEquals(0, amv.DCount(2));
        assertEquals(2, amv.DCount(3));
        assertEquals(0, amv.DCount(9));
        assertEquals("", amv.GetData(9));
        assertEquals("", amv.GetData(3, 3));
        assertEquals("b2", amv.GetData(3, 2));
        amv.SetData("");
        assertEquals("", amv.Contents());
    }
}
