package unnamed;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LazyHeadersTest {

    /** Each header joins its non-empty values with commas, with no stray comma; all-empty headers are left out. */
    @Test
    public void joinsNonEmptyValuesAndDropsEmptyHeaders() {
        Map<String, List<LazyHeaderFactory>> map = new HashMap<>();
        map.put("Accept", Arrays.asList(value("a"), value(""), value("b"), value("")));
        map.put("X-Empty", Collections.singletonList(value("")));
        Headers headers = new LazyHeaders(map);

        assertEquals(Collections.singletonMap("Accept", "a,b"), headers.getHeaders());
    }

    private static LazyHeaderFactory value(String value) {
        return new LazyHeaders.StringHeaderValue(value);
    }
}
