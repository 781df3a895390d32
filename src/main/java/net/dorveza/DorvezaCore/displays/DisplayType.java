package net.dorveza.DorvezaCore.displays;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Represents a type name or prefix that a player can have.
 */
@Deprecated
public abstract class DisplayType {

  private int position;

  /**
   * Creates a name type.
   * @param position position that determines the order in which the name types are applied
   */
  DisplayType(int position) {
    this.position = position;
  }

  /**
   * Returns the position of the prefix.
   * @return position of the prefix
   */
  int getPosition() {
    return position;
  }

  /**
   * Returns if the prefix is visible for the given player.
   * @param player the player
   * @return true if the prefix should be displayed, false otherwise
   */
  public abstract boolean isVisible(Player player);

  /**
   * Applies the prefix and returns the updated status.
   * @param status last prefix's status
   * @param viewer the player to check with
   * @return if applicable, the updated status
   */
  public abstract Status apply(Status status, Player viewer);

  /**
   * Selects the group this display is applied in.
   */
  public abstract Type getType();

  /**
   * Represents the status of a display type.
   */
  public interface Status {

    /**
     * Applies the status to the scoreboard.
     * @param scoreboard scoreboard to apply to
     */
    void applyToScoreboard(Scoreboard scoreboard);

  }

  /**
   * Maps each kind of display to the class whose static init DisplayRunnable calls by reflection
   * to get the starting status.
   */
  enum Type {

    NAMETAG(NametagType.class),
    SIDEBAR(SidebarType.class),
    CHAT_HOVER(ChatHoverType.class);

    private final Class<? extends DisplayType> typeClass;

    Type(Class<? extends DisplayType> typeClass) {
      this.typeClass = typeClass;
    }

    public Class<? extends DisplayType> getTypeClass() {
      return typeClass;
    }
  }
}
