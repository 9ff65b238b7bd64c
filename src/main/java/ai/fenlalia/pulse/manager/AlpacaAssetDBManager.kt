/*
 * Copies a bundled SQLite database from assets into the no-backup directory, opens the copy
 * read-only and caches its tradable, active rows in memory on first use. Every query goes through
 * ensureLoaded, which loads once per process until forceReload clears the cache and forces a fresh
 * copy. Rows are kept both as a list for the asset-class filters and in a map keyed by upper-cased
 * symbol for lookups. All loading happens under the object's lock.
 */
package ai.fenlalia.pulse.manager

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * AlpacaAssetDBManager
 * 
 * 负责从 /assets/alpaca_assets.db 读取并缓存 Alpaca tradable + active 资产，
 * 提供查询接口：
 *  - allAssets() : 所有 tradable + active
 *  - cryptoAssets() : 仅 crypto
 *  - stockAssets() : 仅 us_equity（股票）
 *  - assetForSymbol(symbol) / nameForSymbol(symbol)
 * 使用只读方式打开数据库；第一次访问时会惰性加载并缓存到内存。
 */
object AlpacaAssetDBManager {

    private const val TAG = "AlpacaAssetDB"
    private const val ASSET_DB_NAME = "alpaca_assets.db"

    // 拷到 noBackupFilesDir/ 下的副本名
    private const val DB_COPY_NAME = "alpaca_assets_ro.db"


    /**
     * One cached row. Null asset_class, exchange or name columns arrive as empty strings, while a
     * row with a null symbol is never stored.
     */
    data class AlpacaAsset(
        val symbol: String,
        val assetClass: String,
        val exchange: String,
        val name: String
    )

    // 内存缓存
    @Volatile
    private var loaded = false
    /**
     * Holds every loaded row in cursor order, duplicates included. assetMap keeps only the last
     * row per upper-cased symbol, so rows "aapl" and "AAPL" would both be listed here, but only
     * the later one would be in the map.
     */
    private val assets = mutableListOf<AlpacaAsset>()
    private val assetMap = HashMap<String, AlpacaAsset>()

    /**
     * 获取所有 tradable + active 资产（首次会加载 DB）
     */
    @Synchronized
    fun allAssets(context: Context): List<AlpacaAsset> {
        ensureLoaded(context.applicationContext)
        // Returns a copy of the cache, taken under the lock forceReload holds, so a reload never
        // changes a list a caller is reading. It is empty if the DB could not be copied or read.
        return assets.toList()
    }

    /**
     * 仅返回 crypto 资产
     */
    fun cryptoAssets(context: Context): List<AlpacaAsset> {
        val list = allAssets(context)
        // Matching ignores case, so a class stored as "Crypto" is included.
        return list.filter { it.assetClass.equals("crypto", ignoreCase = true) }
    }

    /**
     * 仅返回股票（us_equity）
     */
    fun stockAssets(context: Context): List<AlpacaAsset> {
        val list = allAssets(context)
        return list.filter { it.assetClass.equals("us_equity", ignoreCase = true) }
    }

    /**
     * Null, empty or whitespace-only input gives null. Other input is upper-cased in the US locale
     * without trimming, so "btc" becomes "BTC" but " btc" becomes " BTC" and matches no key.
     */
    private fun normalizeSymbolUpper(symbol: String?): String? =
        symbol?.takeIf { it.isNotBlank() }?.uppercase(Locale.US)

    /**
     * 根据 symbol（大小写不敏感）查询
     */
    fun assetForSymbol(context: Context, symbol: String?): AlpacaAsset? {
        // A blank symbol returns null before any database work is triggered.
        val key = normalizeSymbolUpper(symbol) ?: return null
        ensureLoaded(context.applicationContext)
        return assetMap[key]
    }

    fun assetForSymbolInStock(context: Context, symbol: String?): AlpacaAsset? {
        val asset = assetForSymbol(context, symbol) ?: return null
        // Returns null both when the symbol is unknown and when it belongs to another asset class.
        return asset.takeIf { it.assetClass.equals("us_equity", ignoreCase = true) }
    }

    fun assetForSymbolInCrypto(context: Context, symbol: String?): AlpacaAsset? {
        val asset = assetForSymbol(context, symbol) ?: return null
        return asset.takeIf { it.assetClass.equals("crypto", ignoreCase = true) }
    }

    fun nameForSymbol(context: Context, symbol: String?): String? =
        assetForSymbol(context, symbol)?.name

    /**
     * 强制重新加载
     */
    @Synchronized
    fun forceReload(context: Context) {
        // Clearing loaded first is what makes ensureLoaded run again. forceCopy then overwrites
        // the existing copy from the assets folder.
        loaded = false
        assets.clear()
        assetMap.clear()
        ensureLoaded(context.applicationContext, forceCopy = true)
    }

    @Synchronized
    private fun ensureLoaded(
        appCtx: Context,
        forceCopy: Boolean = false
    ) {
        if (loaded) return

        val dbPath = prepareDbFile(appCtx, forceCopy) ?: run {
            Log.e(TAG, "DB not available.")
            // Loaded is marked even on failure, so later calls return empty results without
            // retrying until forceReload.
            loaded = true
            return
        }
        loadFromDbFile(dbPath)
        loaded = true
    }

    /**
     * 拷贝到 noBackupFilesDir 并返回文件路径
     */
    private fun prepareDbFile(context: Context, forceCopy: Boolean): String? {
        // 使用 noBackupFilesDir（不会被系统备份）
        val outFile = File(context.noBackupFilesDir, DB_COPY_NAME)
        // An existing copy is reused as it is unless forceCopy is set. Without forceReload, the
        // asset is read only when no copy exists yet.
        if (forceCopy || !outFile.exists()) {
            return try {
                context.assets.open(ASSET_DB_NAME).use { input ->
                    FileOutputStream(outFile).use { output ->
                        input.copyTo(output)
                    }
                }
                outFile.absolutePath
            } catch (t: Throwable) {
                Log.e(TAG, "Copy DB from assets failed: ${t.message}", t)
                // A partial copy would be reused on the next start, so it goes.
                outFile.delete()
                null
            }
        }
        return outFile.absolutePath
    }

    private fun loadFromDbFile(path: String) {
        var sql: SQLiteDatabase? = null
        try {
            // 以只读方式打开
            sql = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
            // 仅加载 tradable=1 且 status='active'
            val cur: Cursor = sql.rawQuery(
                """
                SELECT symbol, asset_class, exchange, name
                FROM alpaca_assets
                WHERE tradable = 1 AND status = 'active'
                """.trimIndent(),
                null
            )

            cur.use { c ->
                val cSymbol = c.getColumnIndex("symbol")
                val cAssetClass = c.getColumnIndex("asset_class")
                val cExchange = c.getColumnIndex("exchange")
                val cName = c.getColumnIndex("name")

                while (c.moveToNext()) {
                    // Rows with a null symbol are skipped because the symbol is the lookup key.
                    val sym = c.getString(cSymbol) ?: continue
                    val ac = c.getString(cAssetClass) ?: ""
                    val ex = c.getString(cExchange) ?: ""
                    val nm = c.getString(cName) ?: ""
                    val asset = AlpacaAsset(sym, ac, ex, nm)
                    assets.add(asset)
                    assetMap[sym.uppercase(Locale.US)] = asset
                }
            }
            Log.i(TAG, "Loaded ${assets.size} assets from DB.")
        } catch (t: Throwable) {
            Log.e(TAG, "Load DB failed: ${t.message}", t)
        } finally {
            // Runs in finally so the database is closed whether the query succeeded or threw. Rows
            // added before an exception stay cached.
            sql?.close()
        }
    }
}
