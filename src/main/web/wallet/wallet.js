// The wallet page's two functions, which CreateWalletDialog and VerifyingWalletDialog call through
// evaluateJavascript (so both answer at once, not through a promise). The key work is ethers'.
import { Wallet } from "ethers";

// A new key, encrypted with the password: the keystore JSON text that WalletResponseCallback reads
// (address, crypto, id, version; ethers names the crypto part "Crypto").
window.generateKey = function (password) {
	var keystore = JSON.parse(Wallet.createRandom().encryptSync(password));
	return JSON.stringify({ address: keystore.address, crypto: keystore.Crypto, id: keystore.id, version: keystore.version });
};

// The keystore's address when the password opens it, false when it doesn't (VerifyingResponseCallback).
window.recorverKeystore = function (keystore, password) {
	try {
		return Wallet.fromEncryptedJsonSync(keystore, password).address;
	} catch (e) {
		return false;
	}
};
