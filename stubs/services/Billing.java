// Stand-in for the in-app billing service, which is not rebuilt here: it is always reachable, and
// every purchase comes back unpaid. Only a test may set paid, to follow a purchase through the game.
package services;

public class Billing {
	public interface PurchaseListener {
		void onPurchased(String sku);
	}

	public static boolean paid = false;

	private final PurchaseListener listener;

	public Billing(PurchaseListener listener) {
		this.listener = listener;
	}

	public boolean isAvailable() {
		return true;
	}

	/** No store answers here, so no price is known. */
	public String getPrice(String sku) {
		return "-";
	}

	public void buy(String sku) {
		if (paid) {
			listener.onPurchased(sku);
		}
	}
}
