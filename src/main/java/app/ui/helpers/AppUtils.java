/*
 * Groups unrelated static helpers for the app's UI: an update notification, RSA signature checks,
 * showing and removing a connection-error fragment, Firebase messaging analytics, Material shape
 * and elevation adjustments, slider and unit math, and intent launchers for the login and purchase
 * screens. resolveComponentGraph builds a graph of ComponentNode objects indexed by Dep keys, then
 * removes nodes in topological order to detect dependency cycles. The only shared mutable state is
 * the static decimalFormat, which getSnappedProgress creates on first use and reuses on later
 * calls. showConnectionError and dismissConnectionError are linked by the fragment tag
 * "connErrorFragment", so both must use the same tag.
 */
package app.ui.helpers;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.tdh.visor.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.DependencyCycleException;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import app.login.PendingAction;
import app.login.PageType;
import app.account2.ConnectionErrorFragment;
import app.account2.ProfileRequest;
import app.account2.RetryListener;
import app.update.model.AppVersion;
import app.ui.main.Section;
import app.util.codec.Base64Decoder;
import app.util.codec.DecodeException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AppUtils {
    /**
     * Created lazily in getSnappedProgress with English symbols and '.' as the separator, so
     * Float.parseFloat can read its output in any device locale. It stays null until that method
     * first runs.
     */
    public static DecimalFormat decimalFormat;

    /**
     * Posts a notification that, when tapped, opens appVersion.updateLink in whatever activity
     * handles ACTION_VIEW for that URI.
     */
    public static void showUpdateNotification(Context context, AppVersion appVersion) {
        // Open the update link when the notification is tapped
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appVersion.updateLink));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
        builder.setContentTitle(context.getString(com.welmenex.R.string.notification_update_notify_title));
        builder.setContentText(context.getString(com.welmenex.R.string.notification_update_notify_content));
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(com.welmenex.R.drawable.ic_notification_update);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.welmenex.R.mipmap.ic_launcher));
        builder.setColor(Color.BLUE);
        // Local-only notifications are not bridged to connected devices such as wearables.
        builder.setLocalOnly(true);

        final Notification notification = builder.build();

        if (notification != null) {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            try {
                // The notification id is fixed, so a later call replaces the notification already
                // shown instead of adding a second one.
                notificationManager.notify(36138, notification);
            } catch (SecurityException e) {
                // Retry with default sound and lights
                notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                // Assigning defaults replaces any default flags set earlier. If this second notify
                // also throws SecurityException, the exception reaches the caller.
                notificationManager.notify(36138, notification);
            }
        }
    }

    /**
     * Verifies an SHA1withRSA signature of the given content.
     * <p>
     * The public key must be the Base64-encoded X.509 SubjectPublicKeyInfo of an RSA key.
     * Returns false if any argument is empty or the signature does not match.
     */
    public static boolean verifySignature(String base64PublicKey, String signedContent, String signature) {
        // A null or empty argument returns false at once, before any key parsing.
        if (TextUtils.isEmpty(signedContent) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }

        final PublicKey key;

        try {
            // Failures while building the key are thrown, not reported as false. A missing RSA
            // provider becomes RuntimeException, and a malformed key or bad Base64 becomes
            // IllegalArgumentException, so callers passing keys that may be malformed must catch
            // these.
            final byte[] decodedKey = Base64Decoder.decode(base64PublicKey);
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (DecodeException e) {
            throw new IllegalArgumentException(e);
        }

        try {
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the signer
            // must have signed that same byte encoding of signedContent.
            sig.update(signedContent.getBytes());

            // Failures in this stage, including a signature that is not valid Base64, fall through
            // to the final return false instead of throwing.
            if (!sig.verify(Base64Decoder.decode(signature))) {
                return false;
            }

            return true;
        } catch (final NoSuchAlgorithmException e) {
        } catch (final InvalidKeyException e) {
        } catch (final SignatureException e) {
        } catch (final DecodeException e) {
        }

        return false;
    }

    /**
     * layoutId is the container whose current fragment is replaced. startSettings becomes the new
     * fragment's showSettingsButtons flag.
     */
    public static void showConnectionError(final FragmentManager fragmentManager, final RetryListener retryListener, final int layoutId, final boolean startSettings) {

        try {
            // The fragment is added only before the state is saved. Any exception is printed and
            // swallowed, so callers never see a failure.
            if (!fragmentManager.isStateSaved()) {
                final ConnectionErrorFragment fragment = new ConnectionErrorFragment();
                fragment.retryListener = retryListener;
                fragment.showSettingsButtons = startSettings;

                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace removes whatever fragment the container holds. The tag must match the
                // one dismissConnectionError looks up.
                transaction.replace(layoutId, fragment, "connErrorFragment");
                // commit is asynchronous: the fragment appears once the manager runs its pending
                // transactions.
                transaction.commit();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a single-thread executor whose threads are named name followed by a counter that
     * starts at 1. For example, name "io" gives "io1", and any later thread the pool creates gets
     * "io2".
     */
    public static ExecutorService createCrashlyticsExecutor(final String name) {
        final AtomicLong threadCount = new AtomicLong(1L);
        final ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                final Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setName(name + threadCount.getAndIncrement());
                return thread;
            }
        };

        // Core and maximum size 1 with an unbounded queue run tasks one at a time in submission
        // order. The queue never fills, so DiscardPolicy only drops tasks submitted after
        // shutdown. The unconfigurable wrapper stops callers from casting back to
        // ThreadPoolExecutor to change these settings.
        final ExecutorService service = Executors.unconfigurableExecutorService(new ThreadPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory,
                new ThreadPoolExecutor.DiscardPolicy()
        ));
        // A JVM shutdown hook drains the executor. A hook is registered on every call, so each
        // executor made here adds its own.
        Runtime.getRuntime()
                .addShutdownHook(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Waits up to 2 seconds for queued tasks, then stops the rest.
                        try {
                            service.shutdown();
                            if (!service.awaitTermination(2L, TimeUnit.SECONDS)) {
                                service.shutdownNow();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt during the wait also stops the remaining tasks
                            // immediately.
                            service.shutdownNow();
                        }
                    }
                },
                        "Crashlytics Shutdown Hook for " + name));
        return service;
    }

    /**
     * Maps a touch x-coordinate on series to a value just below the view's integer tag, snapped to
     * multiples of precision. The tag must be an Integer: another type throws ClassCastException,
     * and a null tag throws NullPointerException.
     */
    public static float getSnappedProgress(final View series, final float precision, final float touchX) {
        if (decimalFormat == null) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
            symbols.setDecimalSeparator('.');
            decimalFormat = new DecimalFormat("#.##", symbols);
        }

        // Relative position across the view, rounded by the format to at most two decimals.
        // Example: left 100, width 200 and touchX 250 give 0.75. Touches outside the view give
        // values below 0 or above 1, which are not clamped.
        final float relativePosition = Float.parseFloat(decimalFormat.format((touchX - series.getLeft()) / series.getWidth()));

        // Rounds to the nearest multiple of precision. With 0.75 and precision 0.5, 0.75/0.5 = 1.5
        // rounds to 2, giving 1.0. With touchX 200, 0.5/0.5 = 1, giving 0.5.
        final float snappedPosition = Math.round(relativePosition / precision) * precision;

        // The result is the tag minus the distance from the right edge. Tag 3 with 1.0 gives 3.0,
        // and with 0.5 gives 2.5. A touch at the right edge lands on the tag, and one at the left
        // edge lands on tag - 1.
        return Float.parseFloat(decimalFormat.format(((int) series.getTag()) - (1.0f - snappedPosition)));
    }

    /**
     * Delegates directly to LibraryVersionComponent.create with the fixed name and version.
     */
    public static Component<?> createLibraryVersionComponent(final String libraryName, final String version) {
        return LibraryVersionComponent.create(libraryName, version);
    }

    /**
     * Each call returns a new treatment instance.
     */
    public static CornerTreatment createCornerTreatment(int cornerFamily) {
        switch (cornerFamily) {
            case CornerFamily.ROUNDED:
                return new RoundedCornerTreatment();
            case CornerFamily.CUT:
                return new CutCornerTreatment();
            // Unknown families fall back to the same treatment as ROUNDED.
            default:
                return new RoundedCornerTreatment();
        }
    }

    /**
     * Builds a dependency graph over the components, then repeatedly removes root nodes. If any
     * component is never reached, it is part of a cycle and DependencyCycleException is thrown.
     */
    public static void resolveComponentGraph(List<Component<?>> components) {
        // Maps each (interface, set flag) key to the nodes that provide it. A component appears
        // once for each interface it provides.
        final Map<Dep, Set<ComponentNode>> componentIndex = new HashMap<>(components.size());

        for (Component<?> component : components) {
            // There is one node per component, shared by all its index entries, so edges added
            // through any key land on the same node.
            final ComponentNode node = new ComponentNode(component);

            for (Class<?> iface : component.getProvidedInterfaces()) {
                // Each provided interface is indexed under a key built from the interface and the
                // negation of component.isValue().
                Dep injectionKey = new Dep(iface, !component.isValue());
                if (!componentIndex.containsKey(injectionKey)) {
                    componentIndex.put(injectionKey, new HashSet<ComponentNode>());
                }
                Set<ComponentNode> nodes = componentIndex.get(injectionKey);

                final boolean forDirectInstances = !node.component.isValue();
                // A second provider for the same key is rejected only when isValue() is
                // true. Otherwise several providers may share a key.
                if (!nodes.isEmpty() && !forDirectInstances) {
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", iface));
                }
                nodes.add(node);
            }
        }

        // Second pass: links each provider node to the providers of its direct-injection
        // dependencies. A node listed under several keys is processed once per key, which adds
        // nothing new because edges are stored in sets.
        for (Set<ComponentNode> candidates : componentIndex.values()) {
            for (ComponentNode candidate : candidates) {
                for (Dependency dep : candidate.component.getDependencies()) {
                    // Only direct-injection dependencies add edges. A dependency that no component
                    // provides is skipped here, not reported.
                    if (dep.isDirectInjection()) {
                        // The lookup uses the dependency's own set flag. A set dependency
                        // therefore matches only components indexed with set true, which are those
                        // whose isValue() is false.
                        Set<ComponentNode> nodes = componentIndex.get(new Dep(dep.getInterface(), dep.isSet()));
                        if (nodes == null) {
                            continue;
                        }
                        for (ComponentNode node : nodes) {
                            // Edges go both ways: the candidate records its provider in dependencies,
                            // and the provider records the candidate in dependents.
                            candidate.dependencies.add(node);
                            node.dependents.add(candidate);
                        }
                    }
                }
            }
        }
        // ComponentNode keeps identity equality, so a node indexed under several interfaces
        // appears here once.
        Set<ComponentNode> allNodes = new HashSet<>();
        for (Set<ComponentNode> value : componentIndex.values()) {
            allNodes.addAll(value);
        }

        // The starting roots are the nodes that no other node depends on.
        final Set<ComponentNode> rootNodes = new HashSet<>();
        for (ComponentNode node : allNodes) {
            if (node.isRoot()) {
                rootNodes.add(node);
            }
        }
        // Removes roots one at a time and counts them. Example: if A depends on B, then B's
        // dependents are {A}, so A is the only root. Visiting A removes it from B's dependents, B
        // becomes a root, and the count reaches 2.
        int visitedCount = 0;
        while (!rootNodes.isEmpty()) {
            final ComponentNode n = rootNodes.iterator().next();
            rootNodes.remove(n);
            ++visitedCount;

            for (final ComponentNode childNode : n.dependencies) {
                // Dropping the visited node from the child's dependents can make the child satisfy
                // isRoot(), which queues it as a new root.
                childNode.dependents.remove(n);

                if (childNode.isRoot()) {
                    rootNodes.add(childNode);
                }
            }
        }

        // True if we have a cycle.
        if (visitedCount != components.size()) {
            // In a cycle where A and B depend on each other, neither starts as a root, so
            // visitedCount stays 0. Both keep their dependents and dependencies, which is what the
            // filter below selects.
            final List<Component<?>> cyclicComponents = new ArrayList<>();
            for (final ComponentNode node : allNodes) {
                // Reports only nodes that still fail isRoot() and still have outgoing edges.
                if (!node.isRoot() && !node.dependencies.isEmpty()) {
                    cyclicComponents.add(node.component);
                }
            }

            // The exception carries the components that remain linked after the peeling.
            throw new DependencyCycleException(cyclicComponents);
        }
    }

    /**
     * A component in the graph of resolveComponentGraph, with the nodes it depends on and the nodes
     * that depend on it.
     */
    static class ComponentNode {
        /**
         * The component this node wraps, fixed for the node's lifetime.
         */
        final Component<?> component;
        /**
         * Provider nodes this node needs. The peel loop walks these after it visits the node.
         */
        final Set<ComponentNode> dependencies = new HashSet<>();
        /**
         * Nodes that need this one. resolveComponentGraph empties this set as those nodes are
         * visited, which is what turns this node into a root.
         */
        final Set<ComponentNode> dependents = new HashSet<>();

        ComponentNode(Component<?> component) {
            this.component = component;
        }

        /**
         * A root has no remaining dependents, so nothing unvisited still needs it. Both the
         * starting set and each step of the peel loop use this test.
         */
        boolean isRoot() {
            return dependents.isEmpty();
        }
    }

    /**
     * Index key of resolveComponentGraph: an interface and whether it is provided into a set.
     */
    static class Dep {
        final Class<?> anInterface;
        /**
         * The flag shared by index keys and lookups. For providers it is the negation of
         * isValue(), and for lookups it is the dependency's isSet().
         */
        final boolean set;

        Dep(Class<?> anInterface, boolean set) {
            this.anInterface = anInterface;
            this.set = set;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality compares the interface and the flag, so a key built from a Dependency
            // matches one built from a Component when both agree.
            if (obj instanceof Dep) {
                Dep dep = (Dep) obj;
                return dep.anInterface.equals(anInterface) && dep.set == set;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Mixes the fields with the prime 1000003: XOR in the interface hash, multiply, then
            // XOR in the Boolean hash. Keys that differ only in the flag then get different
            // hashes.
            int h = 1000003;
            h ^= anInterface.hashCode();
            h *= 1000003;
            h ^= Boolean.valueOf(set).hashCode();
            return h;
        }
    }

    /**
     * Delegates to LibraryVersionComponent.fromContext. The extractor is given a Context and
     * supplies the version string.
     */
    public static Component<?> createLibraryComponent(final String libraryName, LibraryVersionComponent.VersionExtractor<Context> versionExtractor) {
        return LibraryVersionComponent.fromContext(libraryName, versionExtractor);
    }

    /**
     * Returns the Java class behind a Kotlin KClass, boxing primitives: the KClass for int yields
     * Integer.class, not int.class.
     */
    public static final <T> Class<T> getJavaClass(KClass<T> kClass) {
        // A null argument calls checkParameterIsNotNull, which throws.
        if (kClass == null) {
            Intrinsics.checkParameterIsNotNull(kClass, "receiver$0");
            // throw null ends this branch, so the cast below never receives null.
            throw null;
        }
        // The cast requires a class-based KClass implementation. Any other implementation throws
        // ClassCastException.
        ClassBasedDeclarationContainer classReference = (ClassBasedDeclarationContainer) kClass;
        Class<T> javaClass = (Class<T>) classReference.getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        // Covers the eight primitive names plus void. The trailing return is reached only for a
        // primitive name not listed here.
        switch (javaClass.getName()) {
            case "boolean":
                return (Class<T>) Boolean.class;
            case "byte":
                return (Class<T>) Byte.class;
            case "char":
                return (Class<T>) Character.class;
            case "double":
                return (Class<T>) Double.class;
            case "float":
                return (Class<T>) Float.class;
            case "int":
                return (Class<T>) Integer.class;
            case "long":
                return (Class<T>) Long.class;
            case "short":
                return (Class<T>) Short.class;
            case "void":
                return (Class<T>) Void.class;
        }
        return javaClass;
    }

    /**
     * Copies message identifiers from a Firebase messaging payload into a new Bundle and logs it
     * as event under origin "fcm" through the AnalyticsConnector. A null data is replaced with an
     * empty Bundle, so only the message type, and only for the two events checked below, is
     * logged.
     */
    public static void logMessageReceived(String event, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        Bundle analyticsMessageIdentifiers = new Bundle();
        String messageId = data.getString("google.c.a.c_id");
        // The id and name fields are copied whenever present, even if empty. The label and channel
        // below are copied only when non-empty.
        if (messageId != null) {
            analyticsMessageIdentifiers.putString("_nmid", messageId);
        }
        String analyticsInputType = data.getString("google.c.a.c_l");
        if (analyticsInputType != null) {
            analyticsMessageIdentifiers.putString("_nmn", analyticsInputType);
        }
        String labelAction = data.getString("google.c.a.m_l");
        if (!TextUtils.isEmpty(labelAction)) {
            analyticsMessageIdentifiers.putString("label", labelAction);
        }
        String messageChannel = data.getString("google.c.a.m_c");
        if (!TextUtils.isEmpty(messageChannel)) {
            analyticsMessageIdentifiers.putString("message_channel", messageChannel);
        }
        // Added only when the sender field is a topic path.
        String topic = getTopicFromBundle(data);
        if (topic != null) {
            analyticsMessageIdentifiers.putString("_nt", topic);
        }
        String messageTime = data.getString("google.c.a.ts");
        if (messageTime != null) {
            // A non-numeric timestamp, or one outside int range, fails parsing and is dropped
            // without stopping the rest of the log.
            try {
                analyticsMessageIdentifiers.putInt("_nmt", Integer.parseInt(messageTime));
            } catch (NumberFormatException e) {
            }
        }
        String messageDeliveredTime = data.containsKey("google.c.a.udt") ? data.getString("google.c.a.udt") : null;
        if (messageDeliveredTime != null) {
            try {
                analyticsMessageIdentifiers.putInt("_ndt", Integer.parseInt(messageDeliveredTime));
            } catch (NumberFormatException e2) {
            }
        }
        // Defaults to "data". Either notification flag set to "1" changes it to "display".
        String messageType = "data";
        if ("1".equals(data.getString("gcm.n.e")) || "1".equals(data.getString("gcm.notification.e"))) {
            messageType = "display";
        }
        // The message type is attached only for these two event names.
        if ("_nr".equals(event) || "_nf".equals(event)) {
            analyticsMessageIdentifiers.putString("_nmc", messageType);
        }
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            String identifiersString = String.valueOf(analyticsMessageIdentifiers);
            event.length();
            identifiersString.length();
        }
        // getInstance throws if the default FirebaseApp is not initialized. If no analytics
        // component is registered, get returns null and nothing is logged.
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        AnalyticsConnector analyticsConnector = firebaseApp.get(AnalyticsConnector.class);
        if (analyticsConnector != null) {
            analyticsConnector.logEvent("fcm", event, analyticsMessageIdentifiers);
        }
    }

    /**
     * Returns the whole sender value, prefix included, so "/topics/news" is returned unchanged. A
     * missing value or any sender without the topic prefix gives null. bundle must not be null.
     */
    public static String getTopicFromBundle(Bundle bundle) {
        String from = bundle.getString("from");
        if (from == null || !from.startsWith("/topics/")) {
            return null;
        }
        return from;
    }

    /**
     * Returns true only when the extras carry google.c.a.e equal to "1" and the action is not the
     * direct-boot receive action. A null intent, that action, or missing extras all give false.
     */
    public static boolean isDirectBootMessage(Intent directBootIntent) {
        if (directBootIntent == null) {
            return false;
        }
        if ("com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(directBootIntent.getAction())) {
            return false;
        }
        Bundle data = directBootIntent.getExtras();
        if (data == null) {
            return false;
        }
        return "1".equals(data.getString("google.c.a.e"));
    }

    /**
     * Clears the fragment's retryListener before removal, so the fragment no longer holds the
     * caller's listener. If no fragment has the tag, the null result throws NullPointerException.
     * A fragment of another class under the tag throws ClassCastException, and a commit after the
     * state is saved throws IllegalStateException. All of these are printed and swallowed.
     */
    public static void dismissConnectionError(final FragmentManager fragmentManager) {
        try {
            final ConnectionErrorFragment errorFragment = (ConnectionErrorFragment) fragmentManager.findFragmentByTag("connErrorFragment");
            errorFragment.retryListener = null;

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(errorFragment);
            transaction.commit();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBackgroundElevation(final View view, final float elevation) {
        final Drawable background = view.getBackground();

        // Only MaterialShapeDrawable backgrounds are changed here. A null background also fails
        // the instanceof test.
        if (background instanceof MaterialShapeDrawable) {
            final MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) background;
            // The drawable is updated only when the elevation changes. Backgrounds of other
            // types are left untouched.
            shapeDrawable.setElevation(elevation);
        }
    }

    /**
     * Computes the total elevation of the view's ancestors and passes it to the drawable for its
     * elevation overlay. Nothing is computed when the overlay is disabled.
     */
    public static void updateElevationOffset(final View view, final MaterialShapeDrawable backgroundDrawable) {
        if (backgroundDrawable.isElevationOverlayEnabled()) {
            float elevationOffset = 0;

            // Sum the elevations of all parent views
            for (ViewParent vp = view.getParent(); vp instanceof View; vp = vp.getParent()) {

                final View parentView = (View) vp;
                // Example: parents at 4dp and 2dp elevation give 6. The walk stops at the first
                // parent that is not a View, such as the window root.
                elevationOffset += parentView.getElevation();
            }

            // The drawable is redrawn only when the summed offset actually changes.
            backgroundDrawable.setParentAbsoluteElevation(elevationOffset);
        }
    }

    /**
     * Sets the field on receiver and ignores IllegalAccessException, so an inaccessible field
     * stays unchanged without notice. Other exceptions from Field.set, such as a wrong receiver or
     * value type, still propagate. A null field throws through the check below.
     */
    public static final void setFieldSafely(Field field, Object receiver, Object value) {
        if (field == null) {
            Intrinsics.checkParameterIsNotNull(field, "receiver$0");
            throw null;
        }
        try {
            field.set(receiver, value);
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Delegates to Kotlin's lazy in its default synchronized mode: initializer runs once, on first
     * access to the value, and the result is cached.
     */
    public static final <T> Lazy<T> createLazy(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    /**
     * Multiplies by density and truncates toward zero: 10dp at density 2.75 is 27.5, which is
     * returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            return (int) (dp * metrics.density);
        } catch (NoSuchFieldError nosuchfielderror) {
            // Converting as dip yields the same value.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        }
    }

    /**
     * Reads the int "level" from the private "user" preferences. A missing value counts as 0, so
     * the result stays false until a level of at least 10 is stored.
     */
    public static boolean hasMinimumUserLevel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sp.getInt("level", 0) >= 10;
    }

    /**
     * Clamps x into [0, upperThreshold], then returns it only if it is an exact multiple of step.
     * Otherwise it returns step itself, not the nearest multiple.
     */
    public static float clampAndSnap(float x, int upperThreshold, float step) {
        float result = x;
        if (result < 0.0f) {
            result = 0.0f;
        }
        if (result > ((float) upperThreshold)) {
            result = (float) upperThreshold;
        }
        // Examples with upperThreshold 10 and step 5: x = -3 clamps to 0 and returns 0; x = 12
        // clamps to 10 and returns 10; x = 7 leaves remainder 2 and returns 5. A step of 0 makes
        // the remainder NaN, so 0 is returned.
        if (result % step == 0.0f) {
            return result;
        }
        return step;
    }

    /**
     * Logs a FeaturedClick event with a single Target parameter holding field.
     */
    public static void logFeaturedClick(FirebaseAnalytics fa, String field) {
        Bundle b = new Bundle();
        b.putString("Target", field);
        fa.logEvent("FeaturedClick", b);
    }

    /**
     * Logs the share event with content, content_type and item_id parameters taken from the
     * arguments.
     */
    public static void logShareEvent(FirebaseAnalytics fa, String contentType, String contentUri, String itemId) {
        Bundle b = new Bundle();
        b.putString("content", contentUri);
        b.putString("content_type", contentType);
        b.putString("item_id", itemId);
        fa.logEvent("share", b);
    }

    /**
     * Sends a profile request for deviceId, adding the user and token that AccountUtils supplies
     * to the params. Results arrive through profileCallback.
     */
    public static void loadUserProfile(final Context context, final ProfileRequest.ProfileCallback profileCallback, final String deviceId, final View emptyView, final boolean forceCheckRegister) {
        Map<String, String> params = new HashMap<>();
        params.put("device", deviceId);

        // The returned map is used from here on, so the map AccountUtils returns replaces the one
        // built above.
        params = AccountUtils.getUserAndToken(context, params);

        final ProfileRequest profileRequest = new ProfileRequest(
                context,
                params,
                7,
                profileCallback,
                null,
                forceCheckRegister);

        profileRequest.request("ProfileUtils");
    }

    /**
     * Opens the login page with no next URI and request code 0, which makes it a plain
     * startActivity call.
     */
    public static void startLoginActivity(Activity activity, PendingAction pendingAction) {
        startLoginActivityWithReason(activity, pendingAction, null, 0);
    }

    /**
     * Builds the ProfileActivity intent from pendingAction's ordinal, so reordering the
     * PendingAction constants changes which page and reason each action gets.
     */
    public static void startLoginActivityWithReason(Activity activity, PendingAction pendingAction, String nextUri, int requestCode) {
        final Intent loginIntent = new Intent(activity, ProfileActivity.class);
        loginIntent.putExtra("initialProfilePage", PageType.PAGE_LOGIN);
        loginIntent.putExtra("loginNextUri", nextUri);
        // Ordinal 1 switches the initial page to the profile page. Ordinals 3 to 7 and 9 keep the
        // login page and add a reason string id. All other ordinals add no reason.
        switch (pendingAction.ordinal()) {
            case 1:
                loginIntent.putExtra("initialProfilePage", PageType.PAGE_PROFILE);
                break;
            case 3:
                loginIntent.putExtra("loginReasonResId", R.string.profile_login_reason_watch_product);
                break;
            case 4:
                loginIntent.putExtra("loginReasonResId", R.string.profile_login_reason_review);
                break;
            case 5:
                loginIntent.putExtra("loginReasonResId", R.string.profile_login_reason_like_person);
                break;
            case 6:
                loginIntent.putExtra("loginReasonResId", R.string.profile_login_reason_fav_product);
                break;
            case 7:
                loginIntent.putExtra("loginReasonResId", R.string.profile_login_reason_competition_submit);
                break;
            case 9:
                loginIntent.putExtra("loginReasonResId", R.string.profile_login_reason_upload);
                break;
            default:
                break;
        }
        loginIntent.putExtra("loginReason", pendingAction);
        // A requestCode of 0 starts the activity without expecting a result. Any other value goes
        // through startActivityForResult.
        if (requestCode == 0) {
            activity.startActivity(loginIntent);
        } else {
            activity.startActivityForResult(loginIntent, requestCode);
        }
    }

    /**
     * Always starts for a result, with purchase type 4 and the given product and provider ids.
     */
    public static void startPurchaseActivity(Activity activity, int providerId, int productId, int requestCode) {
        final Intent purchaseIntent = new Intent(activity, PurchaseActivity.class);
        purchaseIntent.putExtra("purchaseType", 4);
        purchaseIntent.putExtra("productID", productId);
        purchaseIntent.putExtra("providerID", providerId);
        activity.startActivityForResult(purchaseIntent, requestCode);
    }

    /**
     * Fills emptyView's top-icon TextView with an image and message chosen by the section ordinal,
     * and shows an action button only when the section supplies a label. A null emptyView does
     * nothing.
     */
    public static void showEmptyState(View emptyView, int topIconTextViewId, int actionButtonId, View.OnClickListener onClickListener, Section section) {
        if (emptyView == null) {
            return;
        }

        int imgRes = 0;
        int messageRes = 0;
        int actionRes = 0;
        // Ordinal 0 sets a message but no image. Ordinal 5 is the only case with an action label.
        switch (section.ordinal()) {
            case 0:
                messageRes = R.string.list_empty_error;
                break;
            case 1:
                imgRes = R.drawable.emptycast;
                messageRes = R.string.list_empty_persons;
                break;
            case 2:
                imgRes = R.drawable.emptyinbox;
                messageRes = R.string.list_empty_inbox;
                break;
            case 3:
                imgRes = R.drawable.emptymovies;
                messageRes = R.string.list_empty_movies;
                break;
            case 4:
                imgRes = R.drawable.emptypurchases;
                messageRes = R.string.list_empty_purchases;
                break;
            case 5:
                imgRes = R.drawable.nocomments;
                messageRes = R.string.list_empty_comments;
                actionRes = R.string.review_insert_btn;
                break;
            case 6:
                imgRes = R.drawable.nocomments;
                messageRes = R.string.list_empty_user_comments;
                break;
            case 7:
                imgRes = R.drawable.nophotos;
                messageRes = R.string.list_empty_photos;
                break;
            case 8:
                imgRes = R.drawable.notfound;
                messageRes = R.string.list_empty_search;
                break;
            default:
                break;
        }

        final TextView textMessage = (TextView) emptyView.findViewById(topIconTextViewId);
        // An imgRes of 0 gives null, which removes any top drawable left from an earlier call.
        final Drawable img = (imgRes == 0) ? null : emptyView.getContext().getResources().getDrawable(imgRes);

        // The image goes in the top slot of the TextView's four compound drawables.
        textMessage.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, img, (Drawable) null, (Drawable) null);
        textMessage.setText(messageRes);
        textMessage.setVisibility(View.VISIBLE);

        // Only ordinal 5 sets an action, so the button is looked up and shown only then, and only
        // when a button id is given. Otherwise the button's current state is left as it is.
        if (actionRes != 0 && actionButtonId != 0) {
            final Button retry = (Button) emptyView.findViewById(actionButtonId);
            retry.setText(actionRes);
            retry.setOnClickListener(onClickListener);
            retry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes 0 as the button id, so no action button is shown, even for a section that sets one.
     */
    public static void showEmptyStateNoAction(View emptyView, int topIconTextViewId, Section section) {
        showEmptyState(emptyView, topIconTextViewId, 0, null, section);
    }
}
