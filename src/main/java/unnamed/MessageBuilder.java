/*
 * Stateless static helpers that build message text by concatenation or by appending to a
 * StringBuilder. Others register algorithms on a ConfigurableProvider, assemble ASN.1 values, do
 * simple arithmetic and start store request parameters. Helpers that take a caller's builder
 * append to it in place and return its whole content, so earlier text stays in front. The
 * register-and-reset helpers use the builder's text as an algorithm name or value and then hand
 * back a new builder, letting a caller chain one registration after another.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.lucene.util.BytesRef;
import org.valrito.noorreader.store.StoreService;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;
import org.spongycastle.math.ec.ECFieldElement;
import org.spongycastle.util.Arrays;
import org.xmlpull.v1.XmlPullParser;

public class MessageBuilder {

    public static String concatThree(String first, String second, String third) {
        // Plain + concatenation, so a null argument appears as the text null rather than throwing.
        return first + second + third;
    }

    public static String prefixType(String prefix, Type type) {
        // The type appears through its toString.
        return prefix + type;
    }

    public static String prefixMap(String prefix, Map map) {
        return prefix + map;
    }

    public static String wrapIdentifier(String prefix, ASN1ObjectIdentifier identifier, String suffix) {
        return prefix + identifier + suffix;
    }

    public static String appendIntAndString(StringBuilder builder, int number, String text) {
        // The builder keeps the appended text, and the result is its full content: a builder
        // holding "size " with 3 and " items" returns "size 3 items".
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static String appendLongAndString(StringBuilder builder, long number, String text) {
        builder.append(number);
        builder.append(text);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String appendThreeAndReturn(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    public static long computeLongOffset(long a, long b, long c, long d) {
        // Multiplies, then adds. For example, (2, 10, 3, 4) gives 27, and overflow wraps without
        // error.
        return a * b + c + d;
    }

    public static String appendFourStrings(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        return builder.toString();
    }

    public static String sizeToString(ASN1Sequence seq, StringBuilder builder) {
        // Appends the element count of the sequence as a decimal number.
        builder.append(seq.size());
        return builder.toString();
    }

    public static String appendTagNumber(ASN1TaggedObject tagged, StringBuilder builder) {
        // Appends the tagged object's tag number in decimal.
        builder.append(tagged.getTagNo());
        return builder.toString();
    }

    public static String classNameString(CipherParameters params, StringBuilder builder) {
        builder.append(params.getClass().getName());
        // Uses the runtime class's full name, package included.
        return builder.toString();
    }

    public static String registerAlgorithmAndConcat(ConfigurableProvider provider, String key, String value, String prefix, String suffix) {
        // The registration is a side effect, and the returned text is just prefix + suffix.
        provider.addAlgorithm(key, value);
        return prefix + suffix;
    }

    public static String appendPositionAndString(XmlPullParser parser, StringBuilder builder, String text) {
        builder.append(parser.getPositionDescription());
        builder.append(text);
        return builder.toString();
    }

    public static StringBuilder stringBuilderFromOne(String a) {
        return new StringBuilder().append(a);
    }

    public static StringBuilder newBuilderOf(String a) {
        return stringBuilderFromOne(a);
    }

    public static StringBuilder stringBuilderFromOnePlusIntAndString(String a, int index, String s1) {
        // For example, ("item ", 4, " missing") builds "item 4 missing".
        return new StringBuilder().append(a).append(index).append(s1);
    }

    public static StringBuilder stringBuilderFromOnePlusIntsAndStrings(String a, int index, String s1, int index2, String s2) {
        return new StringBuilder().append(a).append(index).append(s1).append(index2).append(s2);
    }

    public static StringBuilder newBuilderOfTwo(String a1, String a2) {
        return new StringBuilder().append(a1).append(a2);
    }

    public static Bundle createStringBundle(String key, String value) {
        // Each call creates a new Bundle holding only this one string entry.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static StringBuilder stringBuilderFromThreeStrings(String a1, String a2, String a3) {
        return new StringBuilder().append(a1).append(a2).append(a3);
    }

    public static StringBuilder stringBuilderFromMixed(String a1, BytesRef ref, String mid, int index, String a2) {
        // The BytesRef is appended through its toString.
        return new StringBuilder().append(a1).append(ref).append(mid).append(index).append(a2);
    }

    public static StringBuilder appendTwoRegisterAndReset(StringBuilder sb, String s1, String s2, ConfigurableProvider provider, String tag) {
        sb.append(s1);
        sb.append(s2);
        // The builder's complete content becomes the value under tag. The caller's builder is not
        // cleared, so a new empty one is returned for the next entry.
        provider.addAlgorithm(tag, sb.toString());
        return new StringBuilder();
    }

    public static StringBuilder appendOneRegisterThenStart(StringBuilder sb, String s1, ConfigurableProvider provider, String tag, String s2) {
        sb.append(s1);
        provider.addAlgorithm(tag, sb.toString());
        // The returned builder already holds s2 as the start of the next value.
        return new StringBuilder().append(s2);
    }

    public static StringBuilder appendOneRegisterOidReset(StringBuilder sb, String s1, ConfigurableProvider provider, String tag, ASN1ObjectIdentifier oid) {
        sb.append(s1);
        // Uses the three-argument form, passing oid along with tag and the built value.
        provider.addAlgorithm(tag, oid, sb.toString());
        return new StringBuilder();
    }

    public static StringBuilder appendRegisterReversedThenStart(StringBuilder sb, ASN1ObjectIdentifier oid, ConfigurableProvider provider, String value, String s1) {
        sb.append(oid);
        // Here the built text is the algorithm name, and value is what it maps to.
        provider.addAlgorithm(sb.toString(), value);
        return new StringBuilder().append(s1);
    }

    public static float scaleAndOffset(float value, float minVal, float scale, float offset) {
        // Linear rescale: value 5, minVal 2, scale 10 and offset 1 give (5 - 2) * 10 + 1 = 31.
        return (value - minVal) * scale + offset;
    }

    public static StringBuilder registerTwoAlgorithmsAndReset(ConfigurableProvider provider, String tag, String value, String tag2, String value2) {
        // Registers both pairs in the given order before returning an empty builder.
        provider.addAlgorithm(tag, value);
        provider.addAlgorithm(tag2, value2);
        return new StringBuilder();
    }

    public static int sumFour(int a, int b, int c, int d) {
        // Int addition, so a sum past Integer.MAX_VALUE wraps to a negative number.
        return a + b + c + d;
    }

    public static StringBuilder registerOidAlgorithmAndReset(ConfigurableProvider provider, String tag, ASN1ObjectIdentifier oid, String value, String start) {
        provider.addAlgorithm(tag, oid, value);
        return new StringBuilder().append(start);
    }

    public static String appendViewLabel(RecyclerView view, StringBuilder builder) {
        // Starts with a space and lists the view, adapter, layout manager and context by their
        // toString texts.
        builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager()
                + ", context:" + view.getContext());
        return builder.toString();
    }

    /**
     * Makes sure the service has a session, then starts the parameters of a store request with the
     * visitor and client credentials.
     */
    public static StoreService.QueryParams beginStoreAction(StoreService service, StoreService owner) {
        service.hasSession();
        // QueryParams is an inner class, so the new instance is bound to owner, which need not be
        // service.
        StoreService.QueryParams params = owner.new QueryParams();
        params.putVisitorId();
        return params;
    }

    public static StoreService.QueryParams newRequestParams(StoreService service, StoreService owner) {
        // Gives the same result as beginStoreAction.
        return beginStoreAction(service, owner);
    }

    public static String appendLabel(LabelSource source, StringBuilder builder) {
        builder.append(source.getLabel());
        return builder.toString();
    }

    public static ASN1EncodableVector wrapSequence(ASN1EncodableVector elements, ASN1EncodableVector target) {
        // elements becomes one DER SEQUENCE inside target, and a fresh vector is returned to
        // collect the next group.
        target.add(new DERSequence(elements));
        return new ASN1EncodableVector();
    }

    public static String appendIoMessage(IOException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static Segment putAndStartSegment(ValueSink sink, int value) {
        // The value is handed to sink before a new empty Segment is created.
        sink.put(value);
        return new Segment();
    }

    public static String appendClassName(Class type, StringBuilder builder, String suffix) {
        builder.append(type.getName());
        builder.append(suffix);
        return builder.toString();
    }

    public static ASN1ObjectIdentifier internIdentifier(String id) {
        // intern returns a shared instance for equal identifiers, and the constructor rejects a
        // malformed dotted string.
        return new ASN1ObjectIdentifier(id).intern();
    }

    public static String appendSimpleName(Class type, StringBuilder builder, String suffix) {
        builder.append(type.getSimpleName());
        builder.append(suffix);
        return builder.toString();
    }

    public static ECFieldElement squareAndAdd(ECFieldElement element, ECFieldElement first, ECFieldElement second) {
        // Computes element squared plus first plus second in the field's own arithmetic.
        return element.square().add(first).add(second);
    }

    public static String appendSimpleNameTwice(Class type, StringBuilder builder, String middle, String suffix) {
        // For String.class with "<" and ">", this appends "String<String>" after any existing
        // content.
        builder.append(type.getSimpleName());
        builder.append(middle);
        builder.append(type.getSimpleName());
        builder.append(suffix);
        return builder.toString();
    }

    public static void registerOidAlgorithmCombined(String prefix, String suffix, ConfigurableProvider provider, String tag, ASN1ObjectIdentifier oid) {
        // The joined prefix and suffix become the value registered under tag and oid.
        provider.addAlgorithm(tag, oid, prefix + suffix);
    }

    public static String appendExceptionMessage(Exception e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static void appendIntPair(StringBuilder builder, int first, String s1, int second, String s2) {
        // Returns nothing, so the caller reads the builder afterwards.
        builder.append(first);
        builder.append(s1);
        builder.append(second);
        builder.append(s2);
    }

    public static String appendExceptionString(Exception e, StringBuilder builder) {
        // Unlike appendExceptionMessage, toString gives the exception class name as well as the
        // message.
        builder.append(e.toString());
        return builder.toString();
    }

    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        // The builder's content, with the fragment appended, is logged at debug level.
        Log.d(tag, builder.toString());
    }

    public static String appendObjectClassName(Object value, StringBuilder builder) {
        builder.append(value.getClass().getName());
        return builder.toString();
    }

    public static void appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    public static String concatStringInt(String prefix, int value) {
        return prefix + value;
    }

    public static void appendThreeAndWarn(StringBuilder builder, String a, String b, String c, String tag) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        // Logs the whole builder content at warning level, including text present before the call.
        Log.w(tag, builder.toString());
    }

    public static int scaleIntOffset(int value, int multiplier, int divisor, int offset) {
        // Multiplies before the integer division, which truncates: (7, 3, 2, 1) gives 21 / 2 = 10,
        // plus 1 is 11. The product can overflow first.
        return value * multiplier / divisor + offset;
    }

    public static void appendTwoAndRegister(StringBuilder builder, String s1, String s2, ConfigurableProvider provider, String tag) {
        builder.append(s1);
        builder.append(s2);
        provider.addAlgorithm(tag, builder.toString());
    }

    public static String substringAfter(String text, int ch, int offset) {
        // With ("key=val", '=', 1) the result is "val". If ch is absent, indexOf gives -1, so
        // offset 1 returns the whole text and offset 0 throws StringIndexOutOfBoundsException.
        return text.substring(text.indexOf(ch) + offset);
    }

    public static void appendOneAndRegister(StringBuilder builder, String typeName, ConfigurableProvider provider, String tag) {
        builder.append(typeName);
        provider.addAlgorithm(tag, builder.toString());
    }

    public static String trimRange(String text, int trimEnd, int start) {
        // Drops start characters from the front and trimEnd from the end, so ("[abc]", 1, 1) gives
        // "abc". It throws when start exceeds the length minus trimEnd.
        return text.substring(start, text.length() - trimEnd);
    }

    public static byte[] getOctetsClone(ASN1Sequence seq, int index) {
        // The element at index must be an octet string. Its bytes are returned as a copy, so
        // changing them leaves the sequence intact.
        return Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(index)).getOctets());
    }

    public static String prefixIndexSuffix(String prefix, int index, String suffix) {
        return prefix + index + suffix;
    }

    public static Object putAndGet(Long value, KeyValueStore store, String key, ValueProvider provider) {
        // The store is written before provider is read.
        store.put(key, value);
        return provider.get();
    }

    public static String concatIntPair(String prefix, int index, String mid, int index2) {
        return prefix + index + mid + index2;
    }

    public static String appendSumAsString(int left, int right, StringBuilder builder) {
        // Adds before appending, so 2 and 3 append 5, not 23.
        builder.append(left + right);
        return builder.toString();
    }

    public static String prefixLong(String prefix, long value) {
        return prefix + value;
    }

    public static String appendHex(int value, StringBuilder builder) {
        // Lowercase hex without a sign: 255 appends ff and -1 appends ffffffff.
        builder.append(Integer.toHexString(value));
        return builder.toString();
    }

    public static String prefixUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String wrapFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String prefixFile(String prefix, File file) {
        return prefix + file;
    }

    public static String prefixException(String prefix, IOException exception) {
        return prefix + exception;
    }

    public static String prefixClass(String prefix, Class type) {
        return prefix + type;
    }

    public static int indexDepthOffset(int left, int right, DepthResolver depthResolver, int offset) {
        // Resolves the summed index, then subtracts offset from the resolver's answer.
        return depthResolver.resolve(left + right) - offset;
    }

    public static String prefixObject(String prefix, Object value) {
        return prefix + value;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    /** The parts joined in order. */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        // No parts give an empty string, and a null element appears as null.
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String wrap(String prefix, String text, String suffix) {
        return concatThree(prefix, text, suffix);
    }

}
