/*
 * Turns one int, fixed at construction, into the behaviour of several single-method interfaces.
 * apply converts and reads subtitle cue data, including a Bundle round trip for CueHolder.
 * parseKey rebuilds AES-GCM, AES-GCM-SIV, ChaCha20-Poly1305, XChaCha20-Poly1305, AES-CMAC and HMAC
 * keys from serialized key records. create hands out Firebase components, reply forwards webview
 * replies, and createTask passes a request result to a task helper. The object holds no state
 * besides that int, so one instance can be shared and its methods called in any order. Some apply
 * branches build a second instance of type 6 and use it to map each element of a list.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;
import io.flutter.plugins.webviewflutter.WebViewClientHostApiImpl;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;
import io.flutter.plugins.webviewflutter.WebViewHostApiImpl;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;

// One class serving many single-method callbacks; the behaviour is picked by type.
public final class FlutterApiDispatcher implements ValueMapper, SerializedKeyParser, ComponentCreator, Callback2, Serializer, ListenerStub, ResultConsumer, GeneratedAndroidWebView.WebViewClientFlutterApi.Reply, GeneratedAndroidWebView.JavaObjectFlutterApi.Reply, GeneratedAndroidWebView.WebViewFlutterApi.Reply {
    /**
     * Selects the branch in every method, and each method reads it on its own scale, so type 6 in
     * apply has nothing to do with type 6 in create or reply. A value that no case matches falls
     * to that method's default branch.
     */
    public final int type;

    public FlutterApiDispatcher(int i) {
        this.type = i;
    }

    /**
     * Only the int is kept; the holder and exception arguments are not stored or read.
     */
    public FlutterApiDispatcher(ConfigHolder configHolder, Exception exc, int i) {
        this.type = i;
    }

    /**
     * The result depends on type: 0 and 13 wrap the input, 1, 3, 2 and 5 return list copies, 6, 7,
     * 8 and 12 read one field, 10 and 11 convert between Bundle and CueHolder, and 4 gives a class
     * name. Type 9 and any value outside 0–13 return the input itself. The input must be of the
     * class the branch casts to, or a ClassCastException is thrown.
     */
    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                return new CueWrapper((CueSource) obj);
            case 1:
                TextCue textCue = (TextCue) obj;
                // Static reads below only make sure the owning class is initialized.
                Pattern pattern = TextCueParser.PATTERN;
                return ListSnapshots.copyOf(textCue.cues);
            case 2:
                ScopeHolder scopeHolder = (ScopeHolder) obj;
                // init is called first so that timerState is read only after it has run; swapping
                // these two steps would read the field before init.
                scopeHolder.init();
                TimerState timerState = scopeHolder.timerState;
                // Each wrapper is mapped through a type-6 instance, which returns its value field,
                // and the mapped list is then copied; for example, wrappers [w1, w2] give
                // [w1.value, w2.value].
                return ListSnapshots.copyOfList(ListTransforms.transform(new FlutterApiDispatcher(6), timerState.wrappers));
            case 3:
                // Gives the same copy of cues as case 1, without the TextCueParser read.
                return ListSnapshots.copyOf(((TextCue) obj).cues);
            case 4:
                return ((ReplyHolder) obj).getValue().getClass().getSimpleName();
            case 5:
                // Uses the same mapping as case 2, but the state comes from getTrackGroups and no
                // init call is made first.
                TimerState periodState = ((TimerStateSource) obj).getTrackGroups();
                return ListSnapshots.copyOfList(ListTransforms.transform(new FlutterApiDispatcher(6), periodState.wrappers));
            case 6:
                TimerWrapper timerWrapper = (TimerWrapper) obj;
                TimerState emptyState = TimerState.EMPTY;
                return timerWrapper.value;
            case 7:
                // Cases 7 and 8 return the startTimeUs and the durationUs field of the same
                // TimedCues, respectively.
                TimedCues timedCues = (TimedCues) obj;
                CueKeyOrdering startOrdering = TimedCuesMerger.ORDERING;
                return timedCues.startTimeUs;
            case 8:
                TimedCues timedCues2 = (TimedCues) obj;
                CueKeyOrdering durationOrdering = TimedCuesMerger.ORDERING;
                return timedCues2.durationUs;
            case 9:
                SpanHolder spanHolder = (SpanHolder) obj;
                int spanCount = SpanDefaults.COUNT;
                // The holder passes through unchanged, so this branch is an identity mapping.
                return spanHolder;
            case 10:
                // Rebuilds a CueHolder from the Bundle layout that case 11 writes. Each absent key
                // falls back to a default, so a partly filled Bundle still decodes.
                Bundle bundle = (Bundle) obj;
                CharSequence text = bundle.getCharSequence(CueHolder.KEY_TEXT);
                if (text != null) {
                    // Spans are rebuilt only when both the text and a span list exist; a Bundle
                    // without KEY_SPANS keeps the stored CharSequence as is.
                    ArrayList<Bundle> parcelableArrayList = bundle.getParcelableArrayList(CueHolder.KEY_SPANS);
                    if (parcelableArrayList != null) {
                        SpannableString spannableString = SpannableString.valueOf(text);
                        // From here on, text refers to the SpannableString, so the spans set below
                        // end up in the returned cue.
                        text = spannableString;
                        for (Bundle spanBundle : parcelableArrayList) {
                            int start = spanBundle.getInt(SpanBundleKeys.KEY_START);
                            int end = spanBundle.getInt(SpanBundleKeys.KEY_END);
                            int flags = spanBundle.getInt(SpanBundleKeys.KEY_FLAGS);
                            // Type defaults to -1 when absent, which matches no case and skips the
                            // span. Codes 1, 2 and 3 match the codes case 11 writes for URL, size
                            // and image spans.
                            int spanType = spanBundle.getInt(SpanBundleKeys.KEY_TYPE, -1);
                            // For types 1 and 2, a missing params Bundle throws
                            // NullPointerException, as does a missing URL for type 1. Type 3 reads
                            // no params, which fits case 11 writing none for image spans.
                            BaseBundle params = spanBundle.getBundle(SpanBundleKeys.KEY_PARAMS);
                            switch (spanType) {
                                case 1:
                                    spannableString.setSpan(new SpanUrl(Objects.requireNonNull(params.getString(SpanUrl.KEY_URL)), params.getInt(SpanUrl.KEY_POSITION)), start, end, flags);
                                    break;
                                case 2:
                                    spannableString.setSpan(new SpanSize(params.getInt(SpanSize.KEY_SIZE), params.getInt(SpanSize.KEY_UNIT), params.getInt(SpanSize.KEY_MODE)), start, end, flags);
                                    break;
                                case 3:
                                    spannableString.setSpan(new SpanImage(), start, end, flags);
                                    break;
                            }
                        }
                    }
                }
                // getSerializable returns null for a missing key, so absent alignment keys leave
                // both alignments null.
                Layout.Alignment alignment = (Layout.Alignment) bundle.getSerializable(CueHolder.KEY_TEXT_ALIGNMENT);
                Layout.Alignment alignment2 = alignment;
                if (alignment == null) {
                    alignment2 = null;
                }
                Layout.Alignment alignment3 = (Layout.Alignment) bundle.getSerializable(CueHolder.KEY_MULTI_ROW_ALIGNMENT);
                Layout.Alignment alignment4 = alignment3;
                if (alignment3 == null) {
                    alignment4 = null;
                }
                // A Bitmap stored directly under KEY_BITMAP wins. Otherwise the PNG bytes that
                // case 11 writes are decoded, and if there are no bytes, or they cannot be
                // decoded, the cue has no bitmap.
                Bitmap bitmap = (Bitmap) bundle.getParcelable(CueHolder.KEY_BITMAP);
                if (bitmap == null) {
                    byte[] byteArray = bundle.getByteArray(CueHolder.KEY_BITMAP_BYTES);
                    Bitmap decoded = null;
                    if (byteArray != null) {
                        decoded = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    }
                    bitmap = decoded;
                }
                // Line and line type are read only as a pair. If either key is missing, both take
                // their unset values: -3.4028235E38f, the negative of Float.MAX_VALUE, and
                // Integer.MIN_VALUE.
                boolean hasLine = bundle.containsKey(CueHolder.KEY_LINE) && bundle.containsKey(CueHolder.KEY_LINE_TYPE);
                float line = hasLine ? bundle.getFloat(CueHolder.KEY_LINE) : -3.4028235E38f;
                int lineType = hasLine ? bundle.getInt(CueHolder.KEY_LINE_TYPE) : Integer.MIN_VALUE;
                // Single keys follow the same scheme: a missing int falls back to
                // Integer.MIN_VALUE and a missing float to -3.4028235E38f.
                int lineAnchor = bundle.containsKey(CueHolder.KEY_LINE_ANCHOR) ? bundle.getInt(CueHolder.KEY_LINE_ANCHOR) : Integer.MIN_VALUE;
                float position = bundle.containsKey(CueHolder.KEY_POSITION) ? bundle.getFloat(CueHolder.KEY_POSITION) : -3.4028235E38f;
                int positionAnchor = bundle.containsKey(CueHolder.KEY_POSITION_ANCHOR) ? bundle.getInt(CueHolder.KEY_POSITION_ANCHOR) : Integer.MIN_VALUE;
                // Text size and its type follow the same pair rule as line.
                boolean hasTextSize = bundle.containsKey(CueHolder.KEY_TEXT_SIZE) && bundle.containsKey(CueHolder.KEY_TEXT_SIZE_TYPE);
                float textSize = hasTextSize ? bundle.getFloat(CueHolder.KEY_TEXT_SIZE) : -3.4028235E38f;
                int textSizeType = hasTextSize ? bundle.getInt(CueHolder.KEY_TEXT_SIZE_TYPE) : Integer.MIN_VALUE;
                float size = bundle.containsKey(CueHolder.KEY_SIZE) ? bundle.getFloat(CueHolder.KEY_SIZE) : -3.4028235E38f;
                float bitmapHeight = bundle.containsKey(CueHolder.KEY_BITMAP_HEIGHT) ? bundle.getFloat(CueHolder.KEY_BITMAP_HEIGHT) : -3.4028235E38f;
                boolean hasWindowColor = bundle.containsKey(CueHolder.KEY_WINDOW_COLOR);
                int windowColor = hasWindowColor ? bundle.getInt(CueHolder.KEY_WINDOW_COLOR) : -16777216;
                // windowColorSet is true only when the stored flag is true and a color key exists.
                // For example, a flag of true with no color key gives false, with the default
                // color -16777216.
                boolean windowColorSet = bundle.getBoolean(CueHolder.KEY_WINDOW_COLOR_SET, false) && hasWindowColor;
                int verticalType = bundle.containsKey(CueHolder.KEY_VERTICAL_TYPE) ? bundle.getInt(CueHolder.KEY_VERTICAL_TYPE) : Integer.MIN_VALUE;
                // Shear defaults to 0.0f rather than to the float sentinel used by the other
                // fields.
                float shearDegrees = bundle.containsKey(CueHolder.KEY_SHEAR_DEGREES) ? bundle.getFloat(CueHolder.KEY_SHEAR_DEGREES) : 0.0f;
                // The constructor takes textSizeType before textSize, the reverse of the order
                // they are read in above.
                return new CueHolder(text, alignment2, alignment4, bitmap, line, lineType, lineAnchor, position, positionAnchor, textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor, verticalType, shearDegrees);
            case 11:
                CueHolder cueHolder = (CueHolder) obj;
                // Writes a CueHolder into the layout that case 10 reads. Every numeric field is
                // written unconditionally, so on decode each of those keys is present.
                Bundle bundle3 = new Bundle();
                CharSequence cueText = cueHolder.text;
                // Null text writes neither a text entry nor any spans.
                if (cueText != null) {
                    bundle3.putCharSequence(CueHolder.KEY_TEXT, cueText);
                    if (cueText instanceof Spanned) {
                        Spanned spanned = (Spanned) cueText;
                        String startKey = SpanBundleKeys.KEY_START;
                        // Only URL, size and image spans are collected, tagged 1, 2 and 3 in that
                        // order; spans of any other class on the text are dropped.
                        ArrayList arrayList = new ArrayList();
                        for (SpanUrl spanUrl : spanned.getSpans(0, spanned.length(), SpanUrl.class)) {
                            Bundle bundle4 = new Bundle();
                            bundle4.putString(SpanUrl.KEY_URL, spanUrl.url);
                            bundle4.putInt(SpanUrl.KEY_POSITION, spanUrl.position);
                            arrayList.add(SpanBundleKeys.createHashBundle(spanned, spanUrl, 1, bundle4));
                        }
                        for (SpanSize spanSize : spanned.getSpans(0, spanned.length(), SpanSize.class)) {
                            Bundle bundle5 = new Bundle();
                            bundle5.putInt(SpanSize.KEY_SIZE, spanSize.size);
                            bundle5.putInt(SpanSize.KEY_UNIT, spanSize.unit);
                            bundle5.putInt(SpanSize.KEY_MODE, spanSize.mode);
                            arrayList.add(SpanBundleKeys.createHashBundle(spanned, spanSize, 2, bundle5));
                        }
                        for (SpanImage spanImage : spanned.getSpans(0, spanned.length(), SpanImage.class)) {
                            // Image spans carry no parameters, so null is passed in place of a
                            // params Bundle.
                            arrayList.add(SpanBundleKeys.createHashBundle(spanned, spanImage, 3, null));
                        }
                        // The list is stored only when it is non-empty, so text without these
                        // spans has no KEY_SPANS entry and case 10 skips rebuilding them.
                        if (!arrayList.isEmpty()) {
                            bundle3.putParcelableArrayList(CueHolder.KEY_SPANS, arrayList);
                        }
                    }
                }
                bundle3.putSerializable(CueHolder.KEY_TEXT_ALIGNMENT, cueHolder.textAlignment);
                bundle3.putSerializable(CueHolder.KEY_MULTI_ROW_ALIGNMENT, cueHolder.multiRowAlignment);
                // Line and line type are written even when they hold the unset values, so case
                // 10's pair check passes and restores the same values.
                bundle3.putFloat(CueHolder.KEY_LINE, cueHolder.line);
                bundle3.putInt(CueHolder.KEY_LINE_TYPE, cueHolder.lineType);
                bundle3.putInt(CueHolder.KEY_LINE_ANCHOR, cueHolder.lineAnchor);
                bundle3.putFloat(CueHolder.KEY_POSITION, cueHolder.position);
                bundle3.putInt(CueHolder.KEY_POSITION_ANCHOR, cueHolder.positionAnchor);
                bundle3.putInt(CueHolder.KEY_TEXT_SIZE_TYPE, cueHolder.textSizeType);
                bundle3.putFloat(CueHolder.KEY_TEXT_SIZE, cueHolder.textSize);
                bundle3.putFloat(CueHolder.KEY_SIZE, cueHolder.size);
                bundle3.putFloat(CueHolder.KEY_BITMAP_HEIGHT, cueHolder.bitmapHeight);
                bundle3.putBoolean(CueHolder.KEY_WINDOW_COLOR_SET, cueHolder.windowColorSet);
                bundle3.putInt(CueHolder.KEY_WINDOW_COLOR, cueHolder.windowColor);
                bundle3.putInt(CueHolder.KEY_VERTICAL_TYPE, cueHolder.verticalType);
                bundle3.putFloat(CueHolder.KEY_SHEAR_DEGREES, cueHolder.shearDegrees);
                // A non-null bitmap is written only as bytes under KEY_BITMAP_BYTES, never under
                // KEY_BITMAP.
                Bitmap cueBitmap = cueHolder.bitmap;
                if (cueBitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so compress ignores the quality argument 0. Its boolean
                    // result, false on failure, is passed to checkState.
                    ResultHelper.checkState(cueBitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream));
                    bundle3.putByteArray(CueHolder.KEY_BITMAP_BYTES, byteArrayOutputStream.toByteArray());
                }
                return bundle3;
            case 12:
                TimedCues timedCues3 = (TimedCues) obj;
                TimeKeyOrdering timeOrdering = TimeUnitHolder.ORDERING;
                long startTimeUs = timedCues3.startTimeUs;
                // A start time equal to -9223372036854775807L is returned as 0. Any other value,
                // negative ones included, is returned unchanged.
                if (startTimeUs == -9223372036854775807L) {
                    return 0L;
                }
                return startTimeUs;
            case 13:
                return new LayoutWrapper((LayoutSource) obj);
            default:
                // Any type outside 0–13 reaches this branch and returns the input unchanged after
                // the cast.
                ThemeHolder themeHolder = (ThemeHolder) obj;
                int themeCount = ThemeDefaults.COUNT;
                return themeHolder;
        }
    }

    /**
     * Each branch checks the record's type URL, parses its value bytes, accepts only version 0,
     * then builds parameters and a key from the key bytes, the output prefix type and the
     * idRequirement. A wrong URL throws IllegalArgumentException from outside the try block, while
     * a parse failure is rethrown as GeneralSecurityException.
     */
    @Override
    public ParsedKey parseKey(KeysetProto keysetProto) throws GeneralSecurityException {
        KeyAccessToken accessToken = KeyAccessToken.INSTANCE;
        switch (this.type) {
            case 1:
                AesGcmParamsProto aesGcmParamsProto = (AesGcmParamsProto) keysetProto;
                if (!aesGcmParamsProto.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                try {
                    AesGcmKeyProto parseFrom = AesGcmKeyProto.parseFrom(aesGcmParamsProto.value, ExtensionRegistryHolder.getRegistry());
                    if (parseFrom.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    ExecutionContext paramsBuilder = new ExecutionContext(22);
                    int keySize = parseFrom.getKeyValue().size();
                    // Only 16, 24 or 32 bytes are accepted. For example, a 20-byte key throws
                    // InvalidAlgorithmParameterException with "Invalid key size 20". That
                    // exception is a GeneralSecurityException and is not caught by the handler
                    // below.
                    if (keySize != 16 && keySize != 24 && keySize != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(keySize)));
                    }
                    paramsBuilder.keySize = keySize;
                    // These two values are fixed here rather than read from the record.
                    paramsBuilder.sizeParam = 12;
                    paramsBuilder.extraParam = 16;
                    paramsBuilder.variant = AesGcmFormat.toVariant(aesGcmParamsProto.outputPrefixType);
                    AesGcmParams params = paramsBuilder.buildAesGcmParameters();
                    KeyBuilder keyBuilder = new KeyBuilder((Object) null);
                    keyBuilder.parameters = params;
                    keyBuilder.keyMaterial = SecretBytesFactory.copyFrom(parseFrom.getKeyValue().toByteArray(), accessToken);
                    // The record's idRequirement is passed through unchanged.
                    keyBuilder.extra = aesGcmParamsProto.idRequirement;
                    return keyBuilder.buildAesGcmKey();
                } catch (InvalidProtocolException e) {
                    throw new GeneralSecurityException("Parsing AesGcmKey failed");
                }
            case 5:
                AesGcmParamsProto aesGcmParamsProto2 = (AesGcmParamsProto) keysetProto;
                KeyTypeRef keyTypeRef2 = AesGcmSivFormat.KEY_TYPE;
                if (!aesGcmParamsProto2.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                try {
                    AesGcmSivKeyProto parseFrom2 = AesGcmSivKeyProto.parseFrom(aesGcmParamsProto2.value, ExtensionRegistryHolder.getRegistry());
                    if (parseFrom2.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    AesGcmSivParamsBuilder sivParamsBuilder = new AesGcmSivParamsBuilder();
                    int keySize2 = parseFrom2.getKeyValue().size();
                    // Unlike the AES-GCM branch, this one rejects 24-byte keys, so only 16 or 32
                    // bytes pass.
                    if (keySize2 != 16 && keySize2 != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", Integer.valueOf(keySize2)));
                    }
                    sivParamsBuilder.keySize = keySize2;
                    sivParamsBuilder.variant = AesGcmSivFormat.toVariant(aesGcmParamsProto2.outputPrefixType);
                    AesGcmSivParams sivParams = sivParamsBuilder.build();
                    KeyBuilder keyBuilder2 = new KeyBuilder((ChannelMessages) null);
                    keyBuilder2.parameters = sivParams;
                    keyBuilder2.keyMaterial = SecretBytesFactory.copyFrom(parseFrom2.getKeyValue().toByteArray(), accessToken);
                    keyBuilder2.extra = aesGcmParamsProto2.idRequirement;
                    return keyBuilder2.buildAesGcmSivKey();
                } catch (InvalidProtocolException e2) {
                    throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                }
            case 9:
                AesGcmParamsProto aesGcmParamsProto3 = (AesGcmParamsProto) keysetProto;
                KeyTypeRef keyTypeRef3 = ChaChaFormat.KEY_TYPE;
                if (!aesGcmParamsProto3.typeUrl.equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    ChaChaKeyProto parseFrom3 = ChaChaKeyProto.parseFrom(aesGcmParamsProto3.value, ExtensionRegistryHolder.getRegistry());
                    if (parseFrom3.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // No size check is made in this branch; the variant, the copied key bytes and
                    // the idRequirement go straight to ChaChaKeyFactory.create.
                    return ChaChaKeyFactory.create(ChaChaFormat.toVariant(aesGcmParamsProto3.outputPrefixType), SecretBytesFactory.copyFrom(parseFrom3.getKeyValue().toByteArray(), accessToken), aesGcmParamsProto3.idRequirement);
                } catch (InvalidProtocolException e3) {
                    throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                }
            case 13:
                AesGcmParamsProto aesGcmParamsProto4 = (AesGcmParamsProto) keysetProto;
                KeyTypeRef keyTypeRef4 = XChaChaFormat.KEY_TYPE;
                if (!aesGcmParamsProto4.typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    XChaChaKeyProto parseFrom4 = XChaChaKeyProto.parseFrom(aesGcmParamsProto4.value, ExtensionRegistryHolder.getRegistry());
                    if (parseFrom4.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // Has the same shape as the ChaCha20-Poly1305 branch, using the XChaCha types.
                    return XChaChaKeyFactory.create(XChaChaFormat.toVariant(aesGcmParamsProto4.outputPrefixType), SecretBytesFactory.copyFrom(parseFrom4.getKeyValue().toByteArray(), accessToken), aesGcmParamsProto4.idRequirement);
                } catch (InvalidProtocolException e4) {
                    throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                }
            case 18:
                AesGcmParamsProto aesGcmParamsProto5 = (AesGcmParamsProto) keysetProto;
                KeyTypeRef keyTypeRef5 = AesCmacFormat.KEY_TYPE;
                if (!aesGcmParamsProto5.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    AesCmacKeyProto parseFrom5 = AesCmacKeyProto.parseFrom(aesGcmParamsProto5.value, ExtensionRegistryHolder.getRegistry());
                    if (parseFrom5.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    KeyBuilder cmacParamsBuilder = new KeyBuilder((CmacParamsMarker) null);
                    // Key size is the byte length of the key value, and tag size comes from the
                    // record's params. Any IllegalArgumentException raised inside this try is
                    // rethrown as GeneralSecurityException.
                    cmacParamsBuilder.setKeySize(parseFrom5.getKeyValue().size());
                    cmacParamsBuilder.setTagSize(parseFrom5.getParams().getTagSize());
                    // In this builder, extra holds the variant, while the key builder below uses
                    // extra for the idRequirement.
                    cmacParamsBuilder.extra = AesCmacFormat.toVariant(aesGcmParamsProto5.outputPrefixType);
                    AesCmacParams cmacParams = cmacParamsBuilder.buildAesCmacParameters();
                    KeyBuilder cmacKeyBuilder = new KeyBuilder((CmacKeyMarker) null);
                    cmacKeyBuilder.parameters = cmacParams;
                    cmacKeyBuilder.keyMaterial = SecretBytesFactory.copyFrom(parseFrom5.getKeyValue().toByteArray(), accessToken);
                    cmacKeyBuilder.extra = aesGcmParamsProto5.idRequirement;
                    return cmacKeyBuilder.buildAesCmacKey();
                } catch (InvalidProtocolException | IllegalArgumentException e5) {
                    throw new GeneralSecurityException("Parsing AesCmacKey failed");
                }
            // Every type not listed above, including 0, parses an HMAC key.
            default:
                AesGcmParamsProto aesGcmParamsProto6 = (AesGcmParamsProto) keysetProto;
                KeyTypeRef keyTypeRef6 = HmacFormat.KEY_TYPE;
                if (!aesGcmParamsProto6.typeUrl.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                try {
                    HmacKeyProto parseFrom6 = HmacKeyProto.parseFrom(aesGcmParamsProto6.value, ExtensionRegistryHolder.getRegistry());
                    if (parseFrom6.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    ExecutionContext hmacParamsBuilder = new ExecutionContext(24);
                    hmacParamsBuilder.keySize = parseFrom6.getKeyValue().size();
                    hmacParamsBuilder.sizeParam = parseFrom6.getParams().getTagSize();
                    // Hash type is converted from the record's params by HmacFormat.toHashType;
                    // tag size also comes from those params.
                    hmacParamsBuilder.extraParam = HmacFormat.toHashType(parseFrom6.getParams().getHashType());
                    hmacParamsBuilder.variant = HmacFormat.toVariant(aesGcmParamsProto6.outputPrefixType);
                    HmacParams hmacParams = hmacParamsBuilder.buildHmacParameters();
                    KeyBuilder hmacKeyBuilder = new KeyBuilder((HmacKeyMarker) null);
                    hmacKeyBuilder.parameters = hmacParams;
                    hmacKeyBuilder.keyMaterial = SecretBytesFactory.copyFrom(parseFrom6.getKeyValue().toByteArray(), accessToken);
                    hmacKeyBuilder.extra = aesGcmParamsProto6.idRequirement;
                    return hmacKeyBuilder.buildHmacKey();
                } catch (InvalidProtocolException | IllegalArgumentException e6) {
                    throw new GeneralSecurityException("Parsing HmacKey failed");
                }
        }
    }

    /**
     * Every type gives the same result: the object is cast to ResultRequest, passed through
     * ResultFactory.create, and the value is handed to TaskUtil.forResult.
     */
    @Override
    public TaskHandle createTask(Object obj) {
        switch (this.type) {
            case 28:
                return TaskUtil.forResult(ResultFactory.create((ResultRequest) obj));
            default:
                return TaskUtil.forResult(ResultFactory.create((ResultRequest) obj));
        }
    }

    @Override
    public void invoke(Object obj) {
        // No variant does anything with the value.
    }

    /**
     * Types 0, 5–8 and 10 onward delegate to the registrar matching their import and pass
     * componentSource along. Types 1–4 do not use componentSource, and type 9 reads a set from it.
     */
    @Override
    public Object create(ComponentSource componentSource) {
        switch (this.type) {
            case 0:
                return AbtRegistrar.a(componentSource);
            case 1:
                // Types 1, 2 and 3 each call get on a different static holder of
                // ExecutorsRegistrar and cast the result; a value of any other class throws
                // ClassCastException.
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 2:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 3:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 4:
                // The holder is only read here, not resolved with get, and the branch returns
                // EmptyComponent.INSTANCE.
                LazyValue executor = ExecutorsRegistrar.a;
                return EmptyComponent.INSTANCE;
            case 5:
                return TransportRegistrar.a(componentSource);
            case 6:
                return FirebaseInstallationsRegistrar.a(componentSource);
            case 7:
                return FirebaseMessagingRegistrar.a(componentSource);
            case 8:
                return FirebasePerfRegistrar.a(componentSource);
            case 9:
                // The set of SubscriberSource components is fetched before the shared holder is
                // resolved, and both go into the returned SubscriberWrapper.
                Set set = componentSource.getSet(QualifiedKey.of(SubscriberSource.class));
                // Lazily creates the shared instance with double-checked locking.
                SingletonHolder singletonHolder = SingletonHolder.instance;
                if (singletonHolder == null) {
                    synchronized (SingletonHolder.class) {
                        // The second read under the class lock stops two racing threads from each
                        // creating an instance, while the first read outside the lock skips
                        // locking once an instance exists.
                        singletonHolder = SingletonHolder.instance;
                        if (singletonHolder == null) {
                            singletonHolder = new SingletonHolder(0);
                            SingletonHolder.instance = singletonHolder;
                        }
                    }
                }
                return new SubscriberWrapper(set, singletonHolder);
            case 10:
                return FirebaseSessionsRegistrar.e(componentSource);
            case 11:
                return FirebaseSessionsRegistrar.b(componentSource);
            case 12:
                return FirebaseSessionsRegistrar.d(componentSource);
            case 13:
                return FirebaseSessionsRegistrar.f(componentSource);
            case 14:
                return FirebaseSessionsRegistrar.c(componentSource);
            default:
                // Types 15 and above, and negative types, reach this branch.
                return FirebaseSessionsRegistrar.a(componentSource);
        }
    }

    @Override
    public void reply(Object obj) {
        switch (this.type) {
            case 0:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.a((Void) obj);
                return;
            case 1:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.c((Void) obj);
                return;
            case 2:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.h((Void) obj);
                return;
            case 3:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.e((Void) obj);
                return;
            case 4:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.g((Void) obj);
                return;
            case 5:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.f((Void) obj);
                return;
            case 6:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.b((Void) obj);
                return;
            case 7:
                WebViewClientHostApiImpl.WebViewClientImpl.c((Void) obj);
                return;
            case 8:
                WebViewClientHostApiImpl.WebViewClientImpl.d((Void) obj);
                return;
            case 9:
                WebViewClientHostApiImpl.WebViewClientImpl.e((Void) obj);
                return;
            case 10:
                WebViewClientHostApiImpl.WebViewClientImpl.a((Void) obj);
                return;
            case 11:
                WebViewClientHostApiImpl.WebViewClientImpl.b((Void) obj);
                return;
            case 12:
                WebViewClientHostApiImpl.WebViewClientImpl.g((Void) obj);
                return;
            case 13:
                WebViewClientHostApiImpl.WebViewClientImpl.i((Void) obj);
                return;
            case 14:
                WebViewClientHostApiImpl.WebViewClientImpl.h((Void) obj);
                return;
            case 15:
                WebViewClientHostApiImpl.WebViewClientImpl.f((Void) obj);
                return;
            case 16:
                WebViewFlutterPlugin.c((Void) obj);
                return;
            default:
                WebViewHostApiImpl.WebViewPlatformView.b((Void) obj);
                return;
        }
    }
}
