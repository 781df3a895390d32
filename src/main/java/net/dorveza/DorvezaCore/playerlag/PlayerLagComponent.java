/*
 * Turns on the player-lag feature by registering the spawn-packet listener with ProtocolLib and
 * creating the /nolag command.
 */
package net.dorveza.DorvezaCore.playerlag;

import com.comphenix.protocol.ProtocolLibrary;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class PlayerLagComponent extends Component {

	public PlayerLagComponent(DorvezaCorePlugin plugin) {
		super("playerlag", plugin);
	}

	@Override
	public void onEnable() {
		super.onEnable();
		
		ProtocolLibrary.getProtocolManager().addPacketListener(new PlayerLagPacketListener(DorvezaCorePlugin.getInstance()));

		// The instance is not stored, so the command relies on its constructor for any setup.
		new NoLagCommand();
	}

	@Override
	public void onDisable() {
		super.onDisable();
	}
}
