/*
 * Wires the authenticator feature into the plugin. The constructor registers six chat messages
 * under the dorveza.authenticator namespace and creates the message runnable. onEnable runs the
 * base setup, then adds the AuthenticatorListener and a ProtocolLib packet listener. onDisable
 * cancels the runnable.
 */
package net.dorveza.DorvezaCore.authenticator;

import com.comphenix.protocol.ProtocolLibrary;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class AuthenticatorComponent extends Component {
    private final DorvezaCorePlugin plugin;

    /**
     * Each message pairs a config key with its default text, and all are registered in the
     * constructor so they exist before onEnable.
     */
    public static final Localization.Message OBTAIN_CODE = new Localization.Message(
            "obtain-code",
            "&c2FA is enabled on this account. Please scan the QR code in the map" +
                    " with your 2FA app and enter the code."
    );
    public static final Localization.Message NOT_AUTHENTICATED = new Localization.Message(
            "not-authenticated",
            "&cThis account has 2FA enabled. Please enter your code in chat."
    );
    public static final Localization.Message AUTHENTICATED = new Localization.Message(
            "authenticated",
            "&aYou are now authenticated!"
    );
    public static final Localization.Message NO_AUTH_REQUIRED = new Localization.Message(
            "no-auth-required",
            "&aYou are already authenticated as you are using the same IP address as last time."
    );
    public static final Localization.Message INVALID_CODE = new Localization.Message(
            "invalid-code",
            "&cThe code you entered is invalid! Please try again or contact the administration."
    );
    /**
     * %url% is a placeholder token kept in the default text.
     */
    public static final Localization.Message ALT_URL = new Localization.Message(
            "alt-url",
            "&eAlternatively, use this URL: &f%url%"
    );

    private final MessageRunnable runnable;

    public AuthenticatorComponent(DorvezaCorePlugin plugin) {
        super("authenticator", plugin);
        this.plugin = plugin;
        Localization.getInstance().registerMessages("dorveza.authenticator",
                OBTAIN_CODE, NOT_AUTHENTICATED, AUTHENTICATED, NO_AUTH_REQUIRED, INVALID_CODE, ALT_URL);
        this.runnable = new MessageRunnable(plugin);
    }

    @Override
    public void onEnable() {
        super.onEnable();
        plugin.registerListeners(new AuthenticatorListener(plugin));
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketListener());
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Cancelling the runnable is the only teardown here beyond the base class; the listeners
        // are not removed in this method.
        runnable.cancel();
    }
}
