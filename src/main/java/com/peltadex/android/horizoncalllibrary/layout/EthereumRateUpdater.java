/*
 * Runs on the UI thread and writes the rate into the fetcher's field; for example, 2000.5 becomes
 * "Ξ1.0000 = $2000.5".
 */
package com.peltadex.android.horizoncalllibrary.layout;

class EthereumRateUpdater implements Runnable {

	final EthereumRateFetcher parent;
	final float rate;
	
	EthereumRateUpdater(EthereumRateFetcher parent, float rate) {
		super();
		this.parent = parent;
		this.rate = rate;
	}

	public void run() {
		parent.rateField.setText("Ξ" + "1.0000" + " = " + "$" + rate);
	}

}
