// Stand-in for the letter-tile library imported as textdrawable: ColorGenerator, picking a
// colour from a fixed palette of material colours by the key's hash, so equal keys get equal
// colours.
package textdrawable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ColorGenerator {
    private static final List<Integer> MATERIAL = Collections.unmodifiableList(Arrays.asList(
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB,
            0xFF64B5F6, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFA1887F));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public static ColorGenerator create() {
        return new ColorGenerator(MATERIAL);
    }

    public int getColor(Object key) {
        return colors.get(Math.floorMod(key.hashCode(), colors.size()));
    }
}
