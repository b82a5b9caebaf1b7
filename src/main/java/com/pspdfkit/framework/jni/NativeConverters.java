/*
 * Converts values between the public Java API types and the native types used across the JNI
 * boundary, in both directions. These include annotations, enums, save options, render options and
 * signature data. Many enum pairs are converted by position through mapEnum and mapEnumSet, so the
 * constant at ordinal n becomes the target constant at ordinal n; other pairs use explicit
 * switches. Annotation lists cross the boundary as NativeAnnotationPager objects read in pages of
 * JNI_PAGE_SIZE, and annotations coming back are rebuilt from a serialized property buffer. Two
 * conversions read the Analytics license singleton and, depending on it, throw or drop their
 * result.
 */
package com.pspdfkit.framework.jni;

import android.graphics.Color;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaWindowType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.RedactionAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.annotations.UnknownAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.framework.ProductFeature;
import com.pspdfkit.framework.Analytics;
import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.BaseRenderOptions;
import com.pspdfkit.framework.PageRenderOptions;
import com.pspdfkit.framework.DataHasher;
import com.pspdfkit.framework.ListUtils;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;
import com.pspdfkit.undo.EditingChange;
import com.pspdfkit.undo.EditingOperation;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NativeConverters {

    /**
     * Page size used when nativeAnnotationPagerToAnnotationList reads a native pager. The field is
     * public, static and not final, so a change made anywhere applies to every later read.
     */
    public static int JNI_PAGE_SIZE = 100;

    /**
     * Convert a list of {@link Annotation}s to a {@link NativeAnnotationPager} that pages over their native counterparts.
     * Annotations without a native counterpart are skipped.
     *
     * @param annotations the list of {@link Annotation}s to convert
     *
     * @return a pager over the converted {@link NativeAnnotation}s
     */
    @NonNull
    public static NativeAnnotationPager annotationListToNativeAnnotationPager(@NonNull List<Annotation> annotations) {
        // The native list is built once, when this method runs. Later changes to the input list
        // are not seen by the returned pager. Because skipped annotations are left out, indices in
        // the pager can differ from indices in the input list.
        final List<NativeAnnotation> nativeAnnotations = new ArrayList<NativeAnnotation>(annotations.size());
        for (final Annotation annotation : annotations) {
            final NativeAnnotation nativeAnnotation = annotation.getInternal().getNativeAnnotation();
            if (nativeAnnotation != null) {
                nativeAnnotations.add(nativeAnnotation);
            }
        }
        // The pager closes over the snapshot list, so size and get both read that same list.
        return new NativeAnnotationPager() {

            @Override
            public int size() {
                // Counts only annotations that had a native counterpart. For example, 5 inputs of
                // which 2 lack one give 3.
                return nativeAnnotations.size();
            }

            @NonNull
            @Override
            public ArrayList<NativeAnnotation> get(int startIndex, int pageSize) {
                final ArrayList<NativeAnnotation> pagedResult = new ArrayList<>(pageSize);
                final int totalSize = size();
                // Callers step startIndex by pageSize. With 250 items and pageSize 100, starts 0,
                // 100 and 200 yield 100, 100 and 50 items, and a start at or past the end yields an
                // empty list.
                for (int i = startIndex; i < Math.min(startIndex + pageSize, totalSize); i++) {
                    pagedResult.add(nativeAnnotations.get(i));
                }
                return pagedResult;
            }
        };
    }

    @NonNull
    public static NativeAnnotationReviewSummary annotationReviewSummaryToNativeAnnotationReviewSummary(@NonNull AnnotationReviewSummary summary) {
        final HashMap<NativeAuthorState, ArrayList<String>> nativeAnnotationSummaryMap = new HashMap<>();
        for (Map.Entry<AuthorState, List<String>> entry : summary.getReviewNames().entrySet()) {
            // Each name list is copied into a new ArrayList, so the native summary does not share
            // lists with the platform summary.
            nativeAnnotationSummaryMap.put(NativeConverters.authorStateToNativeAuthorState(entry.getKey()), new ArrayList<>(entry.getValue()));
        }
        // The current user's state goes through the same ordinal mapping as the map keys.
        return new NativeAnnotationReviewSummary(nativeAnnotationSummaryMap, NativeConverters.authorStateToNativeAuthorState(summary.getCurrentUserState()));
    }

    @NonNull
    public static NativeAnnotationStateChange annotationStateChangeToNativeAnnotationStateChange(@NonNull AnnotationStateChange annotationStateChange) {
        return new NativeAnnotationStateChange(annotationStateChange.getAuthor(), authorStateToNativeAuthorState(annotationStateChange.getAuthorState()),
                                               annotationStateChange.getCreationDate());
    }

    @NonNull
    public static NativeAnnotationType annotationTypeToNativeAnnotationType(@NonNull AnnotationType annotationType) {
        // Positional mapping: the native constant is the one at the same ordinal as the platform
        // constant.
        return mapEnum(annotationType, NativeAnnotationType.class);
    }

    @Nullable
    public static ArrayList<NativeAnnotationType> annotationTypesToNativeAnnotationTypes(@Nullable List<AnnotationType> documentProviderTypes) {
        // A null input gives null rather than an empty list, so callers can tell the two cases
        // apart.
        if (documentProviderTypes == null) {
            return null;
        }
        // Input order is kept, and duplicates in the input stay duplicated in the output.
        final ArrayList<NativeAnnotationType> nativeAnnotationTypeList = new ArrayList<>(documentProviderTypes.size());
        for (AnnotationType type : documentProviderTypes) {
            nativeAnnotationTypeList.add(annotationTypeToNativeAnnotationType(type));
        }
        return nativeAnnotationTypeList;
    }

    @NonNull
    public static NativeAuthorState authorStateToNativeAuthorState(@NonNull AuthorState authorState) {
        // Indexes NativeAuthorState by the platform ordinal. NativeAuthorState must have at least
        // as many constants as AuthorState, or an ArrayIndexOutOfBoundsException is thrown.
        return NativeAuthorState.values()[authorState.ordinal()];
    }

    @NonNull
    public static NativePageRenderingConfig baseRenderOptionsToNativePageRenderingConfig(@NonNull BaseRenderOptions renderOptions,
                                                                                        @NonNull EnumSet<AnnotationType> alwaysRenderedAnnotationTypes) {
        // Starts from the caller's requested types, then appends the always-rendered ones after
        // them.
        ArrayList<NativeAnnotationType> renderedAnnotations = NativeConverters.annotationTypesToNativeAnnotationTypes(renderOptions.renderedAnnotationTypes);
        for (AnnotationType type : alwaysRenderedAnnotationTypes) {
            final NativeAnnotationType nativeType = annotationTypeToNativeAnnotationType(type);
            // The contains check stops an always-rendered type from being added twice when it was
            // already requested.
            if (!renderedAnnotations.contains(nativeType)) {
                renderedAnnotations.add(nativeType);
            }
        }
        // PageRenderOptions always get flags 0. Other options ask the document for that page's
        // flags, and only the low 8 bits survive the cast to byte.
        final byte renderFlags = (byte)(renderOptions instanceof PageRenderOptions ? 0 : renderOptions.document.getPageRenderFlags(renderOptions.pageIndex));
        // A background with any alpha below 255 counts as transparent. For example, 0x80FFFFFF has
        // alpha 128, so isTransparent is true; 0xFFFFFFFF has alpha 255, so it is false.
        final boolean isTransparent = Color.alpha(renderOptions.backgroundColor) < 255;
        return new NativePageRenderingConfig(renderOptions.backgroundColor, getFormRenderingConfig(renderOptions), true, renderOptions.invertColors, renderedAnnotations, true,
                                             renderOptions.grayscale, renderOptions.redactionPreview, false, true, renderFlags, true, isTransparent, false, renderOptions.clipRegion);
    }

    @NonNull
    public static NativeBlendMode blendModeToNativeBlendMode(@NonNull BlendMode blendMode) {
        // Ordinal mapping; NativeBlendMode must have at least as many constants as BlendMode.
        return NativeBlendMode.values()[blendMode.ordinal()];
    }

    public static NativeSignatureBiometricProperties convertBiometricSignatureDataToNative(@Nullable BiometricSignatureData biometricSignatureData) {
        if (biometricSignatureData == null) {
            return null;
        }
        // Only the first, middle and last points are stored.
        List<Float> pressurePoints = sampleThreeValues(biometricSignatureData.getPressurePoints());
        // Time points are sampled the same way as pressure points, but independently, so each list
        // gets its own first, middle and last entries.
        List<Long> timePoints = sampleThreeValues(biometricSignatureData.getTimePoints());

        // A null time list stays null instead of becoming an empty float list.
        List<Float> timePointFloats = null;
        if (timePoints != null) {
            timePointFloats = new ArrayList<>(timePoints.size());
            for (Long timePoint : timePoints) {
                // Each boxed Long is unboxed to long and then widened to float, the element type
                // the native properties take.
                timePointFloats.add((float)((long)timePoint));
            }
        }

        // Pressure and time arrays are built from the sampled lists, so each has at most three
        // entries.
        return new NativeSignatureBiometricProperties(ListUtils.toFloatArray(pressurePoints), ListUtils.toFloatArray(timePointFloats),
                                                      biometricSignatureData.getTouchRadius(), signatureInputMethodToNative(biometricSignatureData.getInputMethod()));
    }

    public static int degreesToNativeRotation(int degrees) {
        // Only the four right angles are accepted. Values such as -90 or 360 throw instead of
        // being normalized.
        if (degrees != 0 && degrees != 90 && degrees != 180 && degrees != 270) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(), "Invalid rotation passed: %d. Expected one of: 0, 90, 180, 270.", degrees));
        }
        // Integer division gives the native quarter-turn count; for example, 270 / 90 = 3.
        return degrees / 90;
    }

    @NonNull
    public static NativeDocumentSaveOptions documentSaveOptionsToNativeDocumentSaveOptions(@NonNull InternalDocument document,
                                                                                           @NonNull DocumentSaveOptions saveOptions) {
        final String docPassword = document.getPassword();
        NativeDocumentSecurityOptions securityOptions = null;
        // Security options are rebuilt if any one of these differs: the password, the PDF major
        // version, the minor version or the permission set. For example, a 1.7 document saved with
        // 1.6 options and the same password and permissions differs only in the minor version, and
        // that is enough.
        final boolean shouldEditSecurityOptions = !DataHasher.areEqual(docPassword, saveOptions.getPassword())
                                                  || saveOptions.getPdfVersion().getMajorVersion() != document.getPdfVersion().getMajorVersion()
                                                  || saveOptions.getPdfVersion().getMinorVersion() != document.getPdfVersion().getMinorVersion()
                                                  || !saveOptions.getPermissions().equals(document.getPermissions());
        if (shouldEditSecurityOptions) {
            // The license check comes before any native object is built, so without the editing
            // license nothing is converted and the save options cannot change these settings.
            if (!Analytics.getInstance().hasDocumentEditingLicense()) {
                throw new InvalidPSPDFKitLicenseException("You need document editing feature enabled in your license to change document password, version or permissions.");
            }
            // Major and minor numbers are narrowed to byte for the native version type.
            final NativePDFVersion nativePdfVersion = new NativePDFVersion((byte) saveOptions.getPdfVersion().getMajorVersion(),
                                                                           (byte) saveOptions.getPdfVersion().getMinorVersion());
            final EnumSet<NativeDocumentPermissions> permissions = NativeConverters.permissionsToNativePermissions(saveOptions.getPermissions());
            // The same save-options password is passed for both password arguments, and the
            // maximum encryption key length comes from the target PDF version.
            securityOptions = new NativeDocumentSecurityOptions(saveOptions.getPassword(), saveOptions.getPassword(),
                                                                saveOptions.getPdfVersion().getMaxEncryptionKeyLength(), permissions, nativePdfVersion, null);
        }
        // Null security options are passed whenever none of the checked settings changed.
        return new NativeDocumentSaveOptions(securityOptions, saveOptions.isIncremental(), saveOptions.shouldApplyRedactions());
    }

    @NonNull
    public static NativeEditingChange editingChangeToNativeEditingChange(@NonNull EditingChange change) {
        // The operation is mapped by an explicit switch; the page indices are passed through as
        // they are.
        final NativeEditingOperation op = editingOperationToNativeEditingOperation(change.getEditingOperation());
        return new NativeEditingChange(op, change.getAffectedPageIndex(), change.getPageIndexDestination());
    }

    @NonNull
    public static NativeEditingOperation editingOperationToNativeEditingOperation(@NonNull EditingOperation operation) {
        // Maps by name through a switch rather than by ordinal. Any constant not listed here
        // throws IllegalStateException.
        switch (operation) {
            case REMOVE:
                return NativeEditingOperation.REMOVE;
            case MOVE:
                return NativeEditingOperation.MOVE;
            case INSERT:
                return NativeEditingOperation.INSERT;
            case ROTATE:
                return NativeEditingOperation.ROTATE;
            default:
                throw new IllegalStateException("Unhandled state for " + operation.toString());
        }
    }

    public static NativeEncryptionAlgorithm encryptionAlgorithmToNativeEncryptionAlgorithm(@Nullable EncryptionAlgorithm encryptionAlgorithm) {
        NativeEncryptionAlgorithm nativeEncryptionAlgorithm = null;
        if (encryptionAlgorithm != null) {
            // A null input stays null. Any non-null algorithm without a case of its own becomes
            // UNKNOWN rather than null.
            switch (encryptionAlgorithm) {
                case RSA:
                    nativeEncryptionAlgorithm = NativeEncryptionAlgorithm.RSA;
                    break;
                case DSA:
                    nativeEncryptionAlgorithm = NativeEncryptionAlgorithm.DSA;
                    break;
                case ECDSA:
                    nativeEncryptionAlgorithm = NativeEncryptionAlgorithm.ECDSA;
                    break;
                default:
                    nativeEncryptionAlgorithm = NativeEncryptionAlgorithm.UNKNOWN;
                    break;
            }
        }
        return nativeEncryptionAlgorithm;
    }

    @NonNull
    public static NativeFormType formTypeToNativeFormType(@NonNull FormType formType) {
        // Positional mapping; NativeFormType needs at least as many constants as FormType.
        return mapEnum(formType, NativeFormType.class);
    }

    @NonNull
    private static NativeFormRenderingConfig getFormRenderingConfig(@NonNull BaseRenderOptions renderOptions) {
        // Bundles the three form-related render settings into one native config object.
        return new NativeFormRenderingConfig(renderOptions.formHighlightColor, renderOptions.formRequiredFieldColor, renderOptions.formSignHereOverlay);
    }

    public static NativeHashAlgorithm hashAlgorithmToNativeHashAlgorithm(@Nullable HashAlgorithm hashAlgorithm) {
        NativeHashAlgorithm nativeHashAlgorithm = null;
        if (hashAlgorithm != null) {
            // Same pattern as the encryption mapping: null stays null, and unmatched values become
            // UNKNOWN.
            switch (hashAlgorithm) {
                case SHA160:
                    nativeHashAlgorithm = NativeHashAlgorithm.SHA160;
                    break;
                case SHA224:
                    nativeHashAlgorithm = NativeHashAlgorithm.SHA224;
                    break;
                case SHA256:
                    nativeHashAlgorithm = NativeHashAlgorithm.SHA256;
                    break;
                case SHA384:
                    nativeHashAlgorithm = NativeHashAlgorithm.SHA384;
                    break;
                case SHA512:
                    nativeHashAlgorithm = NativeHashAlgorithm.SHA512;
                    break;
                case MD5:
                    nativeHashAlgorithm = NativeHashAlgorithm.MD5;
                    break;
                default:
                    nativeHashAlgorithm = NativeHashAlgorithm.UNKNOWN;
                    break;
            }
        }
        return nativeHashAlgorithm;
    }

    @NonNull
    public static <S extends Enum<S>, T extends Enum<T>> T mapEnum(@NonNull S platformValue, @NonNull Class<T> mapTo) {
        // Takes the target constant at the source value's ordinal. For example, a source at
        // ordinal 2 gives the target's third constant. If the target has fewer constants, an
        // ArrayIndexOutOfBoundsException is thrown.
        T[] values = mapTo.getEnumConstants();
        return values[platformValue.ordinal()];
    }

    @NonNull
    private static <S extends Enum<S>, T extends Enum<T>> EnumSet<T> mapEnumSet(@NonNull EnumSet<S> mapFrom, @NonNull Class<T> mapTo) {
        // EnumSet.noneOf makes an empty input give an empty set, not null. Duplicates cannot arise
        // because the set removes them.
        EnumSet<T> mappedEnumSet = EnumSet.noneOf(mapTo);
        for (S platformValue : mapFrom) {
            mappedEnumSet.add(mapEnum(platformValue, mapTo));
        }
        return mappedEnumSet;
    }

    @NonNull
    public static List<Annotation> nativeAnnotationPagerToAnnotationList(@NonNull NativeAnnotationPager pagedAnnotationResults,
                                                                         @NonNull LongSparseArray<Annotation> annotationMap) {
        final List<Annotation> annotations = new ArrayList<>(pagedAnnotationResults.size());
        // size() is read again on each pass. With the default page size of 100, a pager of 100
        // items needs one get call at index 0, and one of 101 items needs two calls, at 0 and 100.
        for (int startIndex = 0; startIndex < pagedAnnotationResults.size(); startIndex += JNI_PAGE_SIZE) {
            ArrayList<NativeAnnotation> nativeAnnotations = pagedAnnotationResults.get(startIndex, JNI_PAGE_SIZE);
            for (NativeAnnotation nativeAnnotation : nativeAnnotations) {
                // Native annotations are matched to platform objects by identifier. Identifiers
                // missing from the map are skipped, so the result can be shorter than the pager
                // while keeping native order.
                final Annotation annotation = annotationMap.get(nativeAnnotation.getIdentifier());
                if (annotation != null) {
                    annotations.add(annotation);
                }
            }

        }
        return annotations;
    }

    @NonNull
    public static AnnotationReviewSummary nativeAnnotationReviewSummaryToAnnotationReviewSummary(@NonNull NativeAnnotationReviewSummary nativeAnnotationReviewSummary) {
        final HashMap<AuthorState, List<String>> annotationSummaryMap = new HashMap<AuthorState, List<String>>();
        for (Map.Entry<NativeAuthorState, ArrayList<String>> entry : nativeAnnotationReviewSummary.getReviewNames().entrySet()) {
            // Unlike the opposite conversion, the native name lists are put into the map without
            // being copied.
            annotationSummaryMap.put(NativeConverters.nativeAuthorStateToAuthorState(entry.getKey()), entry.getValue());
        }
        return new AnnotationReviewSummary(annotationSummaryMap,
                                           NativeConverters.nativeAuthorStateToAuthorState(nativeAnnotationReviewSummary.getCurrentUserState()));
    }

    @NonNull
    public static AnnotationStateChange nativeAnnotationStateChangeToAnnotationStateChange(@NonNull NativeAnnotationStateChange nativeAnnotationStateChange) {
        return new AnnotationStateChange(nativeAnnotationStateChange.getAuthor(), nativeAuthorStateToAuthorState(nativeAnnotationStateChange.getState()),
                                         nativeAnnotationStateChange.getCreationDate());
    }

    @Nullable
    public static Annotation nativeAnnotationToAnnotation(@Nullable NativeAnnotation nativeAnnotation,
                                                          @NonNull NativeAnnotationManager annotationProvider,
                                                          @NonNull NativeResourceManager resourceManager) {
        // A null native annotation and an empty property buffer both give null instead of an
        // annotation.
        if (nativeAnnotation == null) {
            return null;
        }

        final byte[] properties = annotationProvider.getProperties(nativeAnnotation);
        if (properties.length == 0) {
            return null;
        }
        // The properties buffer is wrapped without copying and read as a DocumentInfoTable root.
        // Each annotation class below is built from this table together with the native handle.
        final DocumentInfoTable propertyList = DocumentInfoTable.getRootAsDocumentInfoTable(ByteBuffer.wrap(properties));
        // The annotation type is found by ordinal mapping from the native type, and it selects the
        // Java class below.
        final AnnotationType annotationType = nativeAnnotationTypeToAnnotationType(nativeAnnotation.getAnnotationType());

        switch (annotationType) {
            case LINK:
                return new LinkAnnotation(propertyList, nativeAnnotation);
            case WIDGET:
                // Widget and stamp annotations also get the image resource that the resource
                // manager finds for this annotation.
                return new WidgetAnnotation(propertyList, resourceManager.findImageResource(nativeAnnotation), nativeAnnotation);
            case NOTE:
                return new NoteAnnotation(propertyList, nativeAnnotation);
            case SQUIGGLY:
                return new SquigglyAnnotation(propertyList, nativeAnnotation);
            case UNDERLINE:
                return new UnderlineAnnotation(propertyList, nativeAnnotation);
            case HIGHLIGHT:
                return new HighlightAnnotation(propertyList, nativeAnnotation);
            case STRIKEOUT:
                return new StrikeOutAnnotation(propertyList, nativeAnnotation);
            case FREETEXT:
                return new FreeTextAnnotation(propertyList, nativeAnnotation);
            case INK:
                return new InkAnnotation(propertyList, nativeAnnotation);
            case STAMP:
                return new StampAnnotation(propertyList, resourceManager.findImageResource(nativeAnnotation), nativeAnnotation);
            case FILE:
                // File, rich media and screen annotations get a general resource instead of an
                // image resource.
                return new FileAnnotation(propertyList, resourceManager.findResource(nativeAnnotation), nativeAnnotation);
            case LINE:
                return new LineAnnotation(propertyList, nativeAnnotation);
            case POLYGON:
                return new PolygonAnnotation(propertyList, nativeAnnotation);
            case POLYLINE:
                return new PolylineAnnotation(propertyList, nativeAnnotation);
            case SQUARE:
                return new SquareAnnotation(propertyList, nativeAnnotation);
            case CIRCLE:
                return new CircleAnnotation(propertyList, nativeAnnotation);
            case RICHMEDIA:
                return new RichMediaAnnotation(propertyList, resourceManager.findResource(nativeAnnotation), nativeAnnotation);
            case SCREEN:
                return new ScreenAnnotation(propertyList, resourceManager.findResource(nativeAnnotation), nativeAnnotation);
            case REDACT:
                // Without the redaction license, a redaction annotation gives null, so callers
                // receive no object for it.
                if (Analytics.getInstance().hasRedactionLicense()) {
                    return new RedactionAnnotation(propertyList, nativeAnnotation);
                } else {
                    return null;
                }
            default:
                // Any type without its own case, including types added later to the enum, becomes
                // an UnknownAnnotation, so the properties are still kept.
                return new UnknownAnnotation(propertyList, nativeAnnotation);
        }
    }

    @NonNull
    private static AnnotationType nativeAnnotationTypeToAnnotationType(@NonNull NativeAnnotationType annotationType) {
        return mapEnum(annotationType, AnnotationType.class);
    }

    @NonNull
    public static EnumSet<AppearanceStreamGenerator.AppearanceStreamGenerationOptions> nativeApStreamGenerationOptionsToApStreamGenerationOptions(@NonNull EnumSet<NativeAPStreamGenerationOptions> nativeAppearanceStreamOptions) {
        return mapEnumSet(nativeAppearanceStreamOptions, AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class);
    }

    @NonNull
    public static AuthorState nativeAuthorStateToAuthorState(@NonNull NativeAuthorState nativeAuthorState) {
        // Reverse ordinal mapping; AuthorState needs at least as many constants as
        // NativeAuthorState.
        return AuthorState.values()[nativeAuthorState.ordinal()];
    }

    @NonNull
    public static DocumentSaveOptions nativeDocumentSaveOptionsToDocumentSaveOptions(@NonNull NativeDocumentSaveOptions saveOptions) {

        // Without native security options the password is null, the permissions are an empty set
        // and the version is null. Otherwise the owner password is the one used.
        String password = saveOptions.mSecurityOptions != null ? saveOptions.mSecurityOptions.mOwnerPassword : null;
        EnumSet<DocumentPermissions> permissions = saveOptions.mSecurityOptions != null ? NativeConverters
                                                   .nativePermissionsToPermissions(saveOptions.mSecurityOptions.mPermissionFlags) :
                                                   EnumSet.noneOf(DocumentPermissions.class);
        boolean incremental = saveOptions.mIncremental;

        PdfVersion version = null;
        // A version is set only when both the security options and their PDF version are non-null.
        if (saveOptions.mSecurityOptions != null && saveOptions.mSecurityOptions.mPdfVersion != null) {
            version = NativeConverters.nativePdfVersionToPdfVersion(saveOptions.mSecurityOptions.mPdfVersion);
        }
        return new DocumentSaveOptions(password, permissions, incremental, version);
    }

    @NonNull
    public static EditingChange nativeEditingChangeToEditingChange(@NonNull NativeEditingChange change) {
        final EditingOperation platformOperation = nativeEditingOperationToPlatformEnum(change.getOperation());
        // Page indices are read directly from the native change's fields.
        return new EditingChange(platformOperation, change.mAffectedPageIndex, change.mPageIndexDestination);
    }

    @NonNull
    public static ArrayList<EditingChange> nativeEditingChangesToEditingChanges(@NonNull List<NativeEditingChange> nativeEditingChanges) {
        // Converts one by one, keeping input order and size.
        final ArrayList<EditingChange> changeList = new ArrayList<>(nativeEditingChanges.size());
        for (NativeEditingChange nativeEditingChange : nativeEditingChanges) {
            changeList.add(nativeEditingChangeToEditingChange(nativeEditingChange));
        }
        return changeList;
    }

    @NonNull
    public static EditingOperation nativeEditingOperationToPlatformEnum(@NonNull NativeEditingOperation operation) {
        // Explicit name-based switch; unlisted native operations throw IllegalStateException.
        switch (operation) {
            case REMOVE:
                return EditingOperation.REMOVE;
            case MOVE:
                return EditingOperation.MOVE;
            case INSERT:
                return EditingOperation.INSERT;
            case ROTATE:
                return EditingOperation.ROTATE;
            default:
                throw new IllegalStateException("Unhandled state for " + operation.toString());
        }
    }

    public static EncryptionAlgorithm nativeEncryptionAlgorithmToPlatformEnum(@Nullable NativeEncryptionAlgorithm nativeEncryptionAlgorithm) {
        EncryptionAlgorithm encryptionAlgorithm = null;
        if (nativeEncryptionAlgorithm != null) {
            // UNKNOWN and any unlisted value map to null, so a platform-to-native-to-platform
            // round trip of an unmatched algorithm gives null.
            switch (nativeEncryptionAlgorithm) {
                case RSA:
                    encryptionAlgorithm = EncryptionAlgorithm.RSA;
                    break;
                case DSA:
                    encryptionAlgorithm = EncryptionAlgorithm.DSA;
                    break;
                case ECDSA:
                    encryptionAlgorithm = EncryptionAlgorithm.ECDSA;
                    break;
                case UNKNOWN:
                default:
                    encryptionAlgorithm = null;
                    break;
            }
        }
        return encryptionAlgorithm;
    }

    @NonNull
    public static FormType nativeFormTypeToFormType(@NonNull NativeFormType formType) {
        return mapEnum(formType, FormType.class);
    }

    public static HashAlgorithm nativeHashAlgorithmToPlatformEnum(@Nullable NativeHashAlgorithm nativeHashAlgorithm) {
        HashAlgorithm hashAlgorithm = null;
        if (nativeHashAlgorithm != null) {
            // Same as the encryption mapping: UNKNOWN and unlisted values give null.
            switch (nativeHashAlgorithm) {
                case SHA160:
                    hashAlgorithm = HashAlgorithm.SHA160;
                    break;
                case SHA224:
                    hashAlgorithm = HashAlgorithm.SHA224;
                    break;
                case SHA256:
                    hashAlgorithm = HashAlgorithm.SHA256;
                    break;
                case SHA384:
                    hashAlgorithm = HashAlgorithm.SHA384;
                    break;
                case SHA512:
                    hashAlgorithm = HashAlgorithm.SHA512;
                    break;
                case MD5:
                    hashAlgorithm = HashAlgorithm.MD5;
                    break;
                case UNKNOWN:
                default:
                    hashAlgorithm = null;
                    break;

            }
        }
        return hashAlgorithm;
    }

    @Nullable
    public static ProductFeature nativeLicenseFeatureToLicenseFeature(NativeLicenseFeatures nativeFeature) {
        // ACRO_FORMS maps to FORMS; every other listed feature keeps its name. Native features
        // with no case here give null.
        switch (nativeFeature) {
            case ANNOTATION_EDITING:
                return ProductFeature.ANNOTATION_EDITING;
            case ANNOTATION_REPLIES:
                return ProductFeature.ANNOTATION_REPLIES;
            case ACRO_FORMS:
                return ProductFeature.FORMS;
            case DIGITAL_SIGNATURES:
                return ProductFeature.DIGITAL_SIGNATURES;
            case DOCUMENT_EDITING:
                return ProductFeature.DOCUMENT_EDITING;
            case PDF_CREATION:
                return ProductFeature.PDF_CREATION;
            case INDEXED_FTS:
                return ProductFeature.INDEXED_FTS;
            case IMAGE_DOCUMENT:
                return ProductFeature.IMAGE_DOCUMENT;
            case COMPARISON:
                return ProductFeature.COMPARISON;
            case REDACTION:
                return ProductFeature.REDACTION;
            default:
                return null;
        }
    }

    @NonNull
    public static PdfVersion nativePdfVersionToPdfVersion(@NonNull NativePDFVersion nativePDFVersion) {
        // Only the minor number is read. Minor 0 to 7 give PDF_1_0 to PDF_1_7, and any other minor
        // value throws IllegalArgumentException.
        switch (nativePDFVersion.getMinorVersion()) {
            case 0:
                return PdfVersion.PDF_1_0;
            case 1:
                return PdfVersion.PDF_1_1;
            case 2:
                return PdfVersion.PDF_1_2;
            case 3:
                return PdfVersion.PDF_1_3;
            case 4:
                return PdfVersion.PDF_1_4;
            case 5:
                return PdfVersion.PDF_1_5;
            case 6:
                return PdfVersion.PDF_1_6;
            case 7:
                return PdfVersion.PDF_1_7;
            default:
                throw new IllegalArgumentException("Unrecognised version.");
        }

    }

    @NonNull
    public static EnumSet<DocumentPermissions> nativePermissionsToPermissions(@NonNull EnumSet<NativeDocumentPermissions> permissions) {
        // Positional set mapping; each permission keeps its ordinal.
        return mapEnumSet(permissions, DocumentPermissions.class);
    }

    @NonNull
    public static ArrayList<RectF> nativeRectDescriptorsToRects(@NonNull ArrayList<NativeRectDescriptor> rects) {
        final int size = rects.size();
        final ArrayList<RectF> result = new ArrayList<>(size);
        // Each descriptor's RectF is taken in order by index.
        for (int i = 0; i < size; i++) {
            result.add(rects.get(i).getRect());
        }
        return result;
    }

    @NonNull
    public static MediaWindowType nativeWindowTypeToWindowType(@NonNull NativeMediaWindowType nativeMediaWindowType) {
        // Positional mapping between the native and platform media window types.
        return mapEnum(nativeMediaWindowType, MediaWindowType.class);
    }

    @NonNull
    public static NativePDFBoxType pdfBoxToNativePdfBox(@NonNull PdfBox pdfBox) {
        // Positional mapping from PdfBox to the native box type.
        return mapEnum(pdfBox, NativePDFBoxType.class);
    }

    @NonNull
    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(@NonNull EnumSet<DocumentPermissions> permissions) {
        return mapEnumSet(permissions, NativeDocumentPermissions.class);
    }

    @NonNull
    public static NativePrivateKey privateKeyEntryToNativePrivateKey(@NonNull KeyStore.PrivateKeyEntry privateKeyEntry) throws CertificateEncodingException {
        NativePrivateKey nativePrivateKey = null;
        PrivateKey privateKey = privateKeyEntry.getPrivateKey();
        // The key is chosen by its format string. Only PKCS#8 and PKCS#1 encodings are passed to
        // the native factory; any other format throws before the native side is called.
        switch (privateKey.getFormat()) {
            case "PKCS#8":
                nativePrivateKey = NativePrivateKey.createFromRawPrivateKey(privateKey.getEncoded(), NativePrivateKeyEncoding.PKCS8);
                break;
            case "PKCS#1":
                nativePrivateKey = NativePrivateKey.createFromRawPrivateKey(privateKey.getEncoded(), NativePrivateKeyEncoding.PKCS1);
                break;
            default:
                throw new CertificateEncodingException("Invalid private key format: " + privateKey.getFormat() + " Only PKCS#8 and PKCS#1 are supported!");
        }

        // The native factory can return null for bytes it cannot decode, and that case is reported
        // as the same checked exception type.
        if (nativePrivateKey == null) {
            throw new CertificateEncodingException("Could not decode private key.");
        }

        return nativePrivateKey;
    }

    /**
     * Reduces a list to at most three values: first, middle and last. A null input stays null.
     */
    private static <T> List<T> sampleThreeValues(@Nullable List<T> original) {
        if (original == null) {
            return null;
        }

        // Lists of three or fewer items are returned as the same list instance, not a copy.
        if (original.size() <= 3) {
            return original;
        }

        final List<T> sampledValues = new ArrayList<T>(3);
        sampledValues.add(original.get(0));
        // The middle index is size / 2, rounded down. For size 4 the picks are indices 0, 2 and 3;
        // for size 5 they are 0, 2 and 4.
        sampledValues.add(original.get(original.size() / 2));
        sampledValues.add(original.get(original.size() - 1));

        return sampledValues;
    }

    @Nullable
    private static NativeSignatureInputMethod signatureInputMethodToNative(@Nullable BiometricSignatureData.InputMethod inputMethod) {
        // A null input method gives a null native method, which the caller passes on to the
        // biometric properties.
        if (inputMethod == null) {
            return null;
        }

        // STYLUS maps to THIRDPARTYSTYLUS; the other cases map to the matching native name.
        switch (inputMethod) {
            case APPLE_PENCIL:
                return NativeSignatureInputMethod.APPLEPENCIL;
            case FINGER:
                return NativeSignatureInputMethod.FINGER;
            case MOUSE:
                return NativeSignatureInputMethod.MOUSE;
            case STYLUS:
                return NativeSignatureInputMethod.THIRDPARTYSTYLUS;
        }
        // Reached only for enum values with no case above, which also give null.
        return null;
    }

    @NonNull
    public static NativeMediaWindowType windowTypeToNativeWindowType(@NonNull MediaWindowType mediaWindowType) {
        // Positional mapping; the inverse of nativeWindowTypeToWindowType.
        return mapEnum(mediaWindowType, NativeMediaWindowType.class);
    }

    public static int nativeRotationToDegrees(int rotation) {
        // Reverse of degreesToNativeRotation; for example, 3 gives 270.
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            // Values outside 0 to 3 give 0 degrees instead of throwing, unlike the
            // degree-to-native direction.
            default:
                return 0;
        }
    }
}
