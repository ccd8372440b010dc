// Stand-in for Rimulib's ClientHooks (1.20.1): conditions under which the client holds the
// player's input, freezes turning, or hides the hand; the game asks them each tick and frame.
package cyou.rimuru.rimulib.mc1201.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public final class ClientHooks {
  private static final List<BooleanSupplier> HOLD_INPUT = new CopyOnWriteArrayList<>();
  private static final List<BooleanSupplier> FREEZE_TURN = new CopyOnWriteArrayList<>();
  private static final List<BooleanSupplier> HIDE_HAND = new CopyOnWriteArrayList<>();

  private ClientHooks() {}

  public static void holdInput(BooleanSupplier when) {
    HOLD_INPUT.add(when);
  }

  public static void freezeTurn(BooleanSupplier when) {
    FREEZE_TURN.add(when);
  }

  public static void hideHand(BooleanSupplier when) {
    HIDE_HAND.add(when);
  }

  /** Whether some condition holds the player's movement input now. */
  public static boolean inputHeld() {
    return any(HOLD_INPUT);
  }

  /** Whether some condition keeps the player from turning now. */
  public static boolean turnFrozen() {
    return any(FREEZE_TURN);
  }

  /** Whether some condition hides the hand now. */
  public static boolean handHidden() {
    return any(HIDE_HAND);
  }

  private static boolean any(List<BooleanSupplier> conditions) {
    for (BooleanSupplier condition : conditions) if (condition.getAsBoolean()) return true;
    return false;
  }
}
