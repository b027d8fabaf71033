// Bundles wallet.js with ethers into one script and writes it into the page the app loads,
// src/main/assets/Ethereum/index.html. Run: npm ci && npm run build (in this folder).
const esbuild = require("esbuild");
const fs = require("fs");
const path = require("path");

const script = esbuild.buildSync({ entryPoints: [path.join(__dirname, "wallet.js")], bundle: true, minify: true, write: false,
	format: "iife", target: "es2018", legalComments: "eof" }).outputFiles[0].text;
const page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Wallet</title></head><body>\n<script>\n"
	+ script.replace(/<\/script/gi, "<\\/script") + "</script>\n</body></html>\n";
const out = path.join(__dirname, "..", "..", "assets", "Ethereum", "index.html");
fs.mkdirSync(path.dirname(out), { recursive: true });
fs.writeFileSync(out, page);
console.log("wrote " + out + " (" + page.length + " bytes)");
