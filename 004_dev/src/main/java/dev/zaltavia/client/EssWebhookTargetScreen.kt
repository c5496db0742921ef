/*
 * Edits one webhook target of a feed. Init builds the URL and bot-name text fields, seeded from
 * the target. Each frame then copies their text back into the target and draws an enabled toggle,
 * a PLAIN/EMBED style button, hints and a Send Test button. Every edit is written straight into
 * the passed target object. The test button only sends an action tagged with feedKey.
 */
package dev.zaltavia.client

import dev.zaltavia.client.net.EssPackets
import dev.gardaren.client.TField

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import net.minecraft.class_437

/** หน้าตั้งค่าของปลายทาง 1 อัน */
@Environment(EnvType.CLIENT)
class EssWebhookTargetScreen(
    parent: class_437?,
    private val feedTitle: String,
    private val feedKey: String,
    private val target: MWebhookTarget,
) : EssScreen("Webhook · $feedTitle", parent) {

    override val ph = 250
    private lateinit var fUrl: TField
    private lateinit var fName: TField

    override fun method_25426() {
        super.method_25426()
        // Clears fields before recreating both inputs, so a repeated init doesn't keep old entries
        // alongside the new ones.
        fields.clear()
        fUrl = field(px + 14, py + 84, pw - 28, target.url, "https://discord.com/api/webhooks/…", 256)
        fName = field(px + 14, py + 130, pw - 28, target.username, "MyServer", 64)
    }

    override fun content(ctx: class_332, mouseX: Int, mouseY: Int) {
        // เก็บค่าจากช่องกรอกทุกเฟรม
        target.url = fUrl.text.trim()
        // Only the URL is trimmed, so spaces around the bot name are kept.
        target.username = fName.text

        var y = py + 28
        label(ctx, y, "Enabled")
        toggle(ctx, y, target.enabled, mouseX, mouseY) { target.enabled = it }
        y += 22

        label(ctx, y, "Message style")
        button(ctx, px + 150, y, 52, 16,
            if (target.plainText) "PLAIN" else "EMBED",
            if (target.plainText) -868599214 else -869372502, mouseX, mouseY
        ) { target.plainText = !target.plainText }

        hint(ctx, py + 72, "Webhook URL (Discord → Server Settings → Integrations → Webhooks)")
        // Shows the stored URL through maskUrl rather than in full.
        hint(ctx, py + 104, "ที่บันทึกไว้: ${maskUrl(target.url)}")
        hint(ctx, py + 118, "Bot name — ชื่อที่จะโชว์ใน Discord")

        button(ctx, px + 14, py + 154, 96, 16, "Send Test", -869372502, mouseX, mouseY) {
            // For a feedKey of "drop" this sends "webhook:test:drop".
            EssPackets.action("webhook:test:$feedKey")
        }
        hint(ctx, py + 176, "Test ใช้ค่าที่ \"บันทึกแล้ว\" — กด Save ก่อน แล้วค่อยกด Send Test")
        hint(ctx, py + 187, "EMBED = กล่องมีสี + รูปโปเกม่อน · PLAIN = ข้อความบรรทัดเดียว")
        hint(ctx, py + 198, "URL คือความลับ ใครได้ไปโพสต์แทนเซิร์ฟเราได้ — อย่าแชร์")
    }
}
