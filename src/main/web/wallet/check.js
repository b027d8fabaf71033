// Checks the built page's two functions with node: runs the page's script as a browser would and
// calls generateKey and recorverKeystore. Run: node check.js (in this folder), after npm run build.
const fs = require("fs");
const path = require("path");
const vm = require("vm");
const assert = require("assert");

const page = fs.readFileSync(path.join(__dirname, "..", "..", "assets", "Ethereum", "index.html"), "utf8");
const window = { crypto: globalThis.crypto, TextEncoder, TextDecoder, Uint8Array, console };
window.window = window;
vm.runInNewContext(page.slice(page.indexOf("<script>") + 8, page.lastIndexOf("</script>")), window);

const keystore = window.generateKey("a password");
const wallet = JSON.parse(keystore);
assert.match(wallet.address, /^[0-9a-f]{40}$/);
assert.ok(wallet.crypto.ciphertext && wallet.crypto.kdf && wallet.crypto.mac, "crypto part");
assert.strictEqual(window.recorverKeystore(keystore, "a password").toLowerCase(), "0x" + wallet.address);
assert.strictEqual(window.recorverKeystore(keystore, "another password"), false);
console.log("2 passed, 0 failed");
