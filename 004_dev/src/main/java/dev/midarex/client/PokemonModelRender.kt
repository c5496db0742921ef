package dev.midarex.client

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608

/**
 * Renders a Cobblemon Blockbench model (idle pose, species/form textures) into our own buffer by
 * driving Cobblemon's [com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository]
 * through JVM reflection.
 *
 * The sequence is: fill a RenderContext -> applyAnimations -> render.
 *
 * The pose FloatingState is cached per key so it is reused across frames.
 *
 * Returns false (never throws) if any required Cobblemon member is missing, and logs what is
 * missing or what failed, at most once per key. Callers fall back to the cube when nothing was drawn.
 */
@Environment(EnvType.CLIENT)
object PokemonModelRender {

    private val states = HashMap<String, Any>()
    private val lastNano = HashMap<String, Long>()
    private val sizeCache = HashMap<String, FloatArray>() // species path -> floatArrayOf(heightBlocks, widthBlocks)

    private var ok = false
    private var inited = false

    private var repo: Any? = null
    private var mGetPoser: Method? = null
    private var mGetTexture: Method? = null
    private var mGetTexNoSub: Method? = null
    private var rcCtor: java.lang.reflect.Constructor<*>? = null
    private var mPut: Method? = null
    private var kTexture: Any? = null
    private var kScale: Any? = null
    private var kSpecies: Any? = null
    private var kAspects: Any? = null
    private var kRenderState: Any? = null
    private var kPosable: Any? = null
    private var kQuirks: Any? = null
    private var worldState: Any? = null
    private var poseStand: Any? = null
    private var floatingCtor: java.lang.reflect.Constructor<*>? = null
    private var speciesInst: Any? = null
    private var mById: Method? = null
    private var mGetForm: Method? = null
    private var mBaseScale: Method? = null
    private var mGetHitbox: Method? = null
    private var mFormHeight: Method? = null
    private var mRpSpecies: Method? = null
    private var mRpAspects: Method? = null
    private var mResourceId: Method? = null
    private var mSetContext: Method? = null
    private var mGetContext: Method? = null
    private var mGetCurrentState: Method? = null
    private var mSetCurrentStateModel: Method? = null
    private var mApplyAnim: Method? = null
    private var mRender: Method? = null
    private var mSetModel: Method? = null
    private var mSetAspects: Method? = null
    private var mSetPose: Method? = null
    private var mUpdateTicks: Method? = null
    private var mProfileScale: Method? = null

    private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("MidaRex")

    // Keys already reported, so the per-frame draw path logs each failure only once.
    private val reported = HashSet<String>()

    /**
     * Matches by name and, when params is non-negative, by parameter count; the first public match
     * wins, so overloads with the same count are not told apart.
     */
    private fun method(c: Class<*>, name: String, params: Int = -1): Method? =
        c.methods.firstOrNull { it.name == name && (params < 0 || it.parameterCount == params) }

    private fun init() {
        // Set before the lookups so a failed init is never retried; ok stays false and every later
        // draw returns false at once.
        if (inited) return
        inited = true
        try {
            val repoCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository")
            repo = repoCls.getField("INSTANCE").get(null)
            mGetPoser = method(repoCls, "getPoser", 2)
            mGetTexture = method(repoCls, "getTexture", 2)
            mGetTexNoSub = method(repoCls, "getTextureNoSubstitute", 2)

            val rcCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext")
            rcCtor = rcCls.getConstructor()
            mPut = method(rcCls, "put", 2)
            val companion = rcCls.getField("Companion").get(null)
            val cc = companion.javaClass
            kTexture = method(cc, "getTEXTURE")?.invoke(companion)
            kScale = method(cc, "getSCALE")?.invoke(companion)
            kSpecies = method(cc, "getSPECIES")?.invoke(companion)
            kAspects = method(cc, "getASPECTS")?.invoke(companion)
            kRenderState = method(cc, "getRENDER_STATE")?.invoke(companion)
            kPosable = method(cc, "getPOSABLE_STATE")?.invoke(companion)
            kQuirks = method(cc, "getDO_QUIRKS")?.invoke(companion)
            worldState = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext\$RenderState")
                .getField("WORLD").get(null)
            poseStand = Class.forName("com.cobblemon.mod.common.entity.PoseType").getField("STAND").get(null)
            floatingCtor = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.FloatingState").getConstructor()

            val speciesApi = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies")
            speciesInst = speciesApi.getField("INSTANCE").get(null)
            mById = method(speciesApi, "getByIdentifier", 1)
            val speciesCls = Class.forName("com.cobblemon.mod.common.pokemon.Species")
            mGetForm = method(speciesCls, "getForm", 1)
            mResourceId = method(speciesCls, "getResourceIdentifier", 0)
            val formDataCls = Class.forName("com.cobblemon.mod.common.pokemon.FormData")
            mBaseScale = method(formDataCls, "getBaseScale", 0)
            mGetHitbox = method(formDataCls, "getHitbox", 0)
            mFormHeight = method(formDataCls, "getHeight", 0)

            val rpCls = Class.forName("com.cobblemon.mod.common.pokemon.RenderablePokemon")
            mRpSpecies = method(rpCls, "getSpecies", 0)
            mRpAspects = method(rpCls, "getAspects", 0)

            val modelCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.PosableModel")
            mSetContext = method(modelCls, "setContext", 1)
            mGetContext = method(modelCls, "getContext", 0)
            mGetCurrentState = method(modelCls, "getCurrentState", 0)
            mSetCurrentStateModel = method(modelCls, "setCurrentState", 1)
            mApplyAnim = method(modelCls, "applyAnimations", 7)
            mRender = method(modelCls, "render", 6)
            mProfileScale = method(modelCls, "getProfileScale", 0)

            val stateCls = Class.forName("com.cobblemon.mod.common.client.render.models.blockbench.PosableState")
            mSetModel = method(stateCls, "setCurrentModel", 1)
            mSetAspects = method(stateCls, "setCurrentAspects", 1)
            mSetPose = method(stateCls, "setPoseToFirstSuitable", 1)
            mUpdateTicks = method(stateCls, "updatePartialTicks", 1)

            // These members are dereferenced unguarded on the draw path, so disable the bridge at
            // init and name every missing one.
            val required = listOf<Pair<String, Any?>>(
                "repo" to repo,
                "getPoser" to mGetPoser, "getTexture" to mGetTexture, "RenderContext()" to rcCtor,
                "RenderContext.put" to mPut, "key TEXTURE" to kTexture, "key SCALE" to kScale,
                "key SPECIES" to kSpecies, "key ASPECTS" to kAspects, "key RENDER_STATE" to kRenderState,
                "key POSABLE_STATE" to kPosable, "key DO_QUIRKS" to kQuirks,
                "RenderState.WORLD" to worldState, "PoseType.STAND" to poseStand, "FloatingState()" to floatingCtor,
                "PokemonSpecies.INSTANCE" to speciesInst, "getByIdentifier" to mById,
                "Species.getForm" to mGetForm, "getResourceIdentifier" to mResourceId,
                "FormData.getBaseScale" to mBaseScale, "RenderablePokemon.getSpecies" to mRpSpecies,
                "PosableModel.setContext" to mSetContext, "PosableModel.applyAnimations(7)" to mApplyAnim,
                "PosableModel.render(6)" to mRender, "PosableState.setCurrentModel" to mSetModel,
                "PosableState.setCurrentAspects" to mSetAspects, "PosableState.setPoseToFirstSuitable" to mSetPose,
                "PosableState.updatePartialTicks" to mUpdateTicks,
            )
            // Members absent from this list (getTextureNoSubstitute, getContext, getCurrentState,
            // getHitbox, getHeight, getProfileScale) are optional and are called with a null check
            // or a fallback.
            val missing = required.filter { it.second == null }.map { it.first }
            ok = missing.isEmpty()
            if (!ok) {
                LOG.error("[BANNER] Cobblemon model bridge DISABLED — missing: {}", missing.joinToString(", "))
            }
        } catch (t: Throwable) {
            ok = false
            LOG.error("[BANNER] Cobblemon model bridge DISABLED — init threw", t)
        }
    }

    /**
     * Log at ERROR, once per [key], that no model could be drawn, naming what was missing or what threw.
     */
    private fun report(key: String, what: String, t: Throwable?) {
        // HashSet.add returns false for a key already present, so each key logs at most once for
        // the object's lifetime.
        if (!reported.add(key)) return
        if (t != null) LOG.error("[BANNER] no model for $key — $what", t)
        else LOG.error("[BANNER] no model for {} — {}", key, what)
    }

    private fun stateFor(key: String): Any? {
        states[key]?.let { return it }
        // One pose state per key keeps animation progress continuous across frames; a failed
        // construction is not cached, so it is retried next frame.
        val s = try { floatingCtor?.newInstance() } catch (_: Exception) { null } ?: return null
        states[key] = s
        return s
    }

    /**
     * Render the Pokémon model. Returns false if nothing was drawn (caller falls back to cube).
     *
     * [userScale] is an extra multiplier applied once the model has been size-normalised.
     */
    fun draw(
        poseStack: class_4587,
        renderable: Any,
        bufferSource: class_4597,
        light: Int,
        partialTick: Float,
        maxHeightBlocks: Float,
        key: String,
        userScale: Float = 1.0f,
    ): Boolean {
        init()
        if (ok.not()) return false
        return try {
            val species = mRpSpecies!!.invoke(renderable)
                ?: return false.also { report(key, "RenderablePokemon.getSpecies() was null", null) }
            val speciesId = mResourceId!!.invoke(species) as? class_2960
                ?: return false.also { report(key, "getResourceIdentifier() was not an Identifier", null) }
            // A non-set or null aspects value is treated as no aspects rather than an error.
            @Suppress("UNCHECKED_CAST") val aspects = (mRpAspects!!.invoke(renderable) as? Set<String>) ?: emptySet()

            // Returns false without logging when no pose state could be created.
            val state = stateFor(key) ?: return false
            // Aspects must be set before getPoser and getTexture, which pick the variant from this
            // state.
            mSetAspects!!.invoke(state, aspects)

            val model = mGetPoser!!.invoke(repo, speciesId, state)
                ?: return false.also { report(key, "getPoser($speciesId) returned null", null) }
            val texture = mGetTexture!!.invoke(repo, speciesId, state) as? class_2960
                ?: return false.also { report(key, "getTexture($speciesId) returned null", null) }

            // Captured before our context replaces it; a failure here only means nothing is
            // restored later.
            val oldCtx = try { mGetContext?.invoke(model) } catch (_: Throwable) { null }
            val oldState = try { mGetCurrentState?.invoke(model) } catch (_: Throwable) { null }

            val ctx = rcCtor!!.newInstance()
            mSetContext!!.invoke(model, ctx)

            // The context gets the unsubstituted texture when available, while the render layer
            // below always uses the possibly substituted one.
            val texNoSub = mGetTexNoSub?.invoke(repo, speciesId, state) ?: texture
            mPut!!.invoke(ctx, kTexture, texNoSub)
            // FormData metadata: base scale, hitbox and standing height (in tenths of a block).
            val speciesObj2 = mById!!.invoke(speciesInst, speciesId)
            val formData = speciesObj2?.let { mGetForm!!.invoke(it, aspects) }
            val baseScale = (formData?.let { mBaseScale!!.invoke(it) } as? Float) ?: 1f
            val hitbox = formData?.let { mGetHitbox?.invoke(it) }
            var naturalHeight: Float = hitbox?.let { dimHeight(it) } ?: -1f
            if (naturalHeight <= 0f) {
                // FormData height is in tenths of a block, so a height of 15 becomes 1.5 blocks;
                // used only when the hitbox gives no positive height.
                naturalHeight = (formData?.let { mFormHeight?.invoke(it) } as? Float)?.div(10f) ?: -1f
            }
            // Hitbox width, used as a lower bound for the measured width.
            val hitboxWidth: Float = if (hitbox != null) dimWidth(hitbox) else -1f

            mPut!!.invoke(ctx, kScale, baseScale)

            mPut!!.invoke(ctx, kSpecies, speciesId)
            mPut!!.invoke(ctx, kAspects, aspects)
            mPut!!.invoke(ctx, kRenderState, worldState)
            mPut!!.invoke(ctx, kPosable, state)
            // Quirk animations are turned off for this render.
            mPut!!.invoke(ctx, kQuirks, false)

            mSetModel!!.invoke(state, model)
            mSetPose!!.invoke(state, poseStand)
            val now = System.nanoTime()
            // Elapsed real time converted to game ticks at 20 per second and clamped to 0..5, so
            // the first frame for a key advances 0 ticks and a long pause (e.g. 2 s = 40 ticks)
            // advances only 5.
            val deltaTicks = (((now - (lastNano[key] ?: now)) / 1_000_000_000.0) * 20.0).toFloat().coerceIn(0f, 5f)
            lastNano[key] = now
            mUpdateTicks!!.invoke(state, deltaTicks)

            // Pose the model for the current tick before measuring and rendering it.
            mApplyAnim!!.invoke(model, null, state, 0f, 0f, 0f, 0f, 0f)

            // Measure the rendered size once per species: render into a measuring consumer and take
            // the spread of the emitted vertex coordinates.
            val measured = sizeCache.getOrPut(speciesId.method_12832()) {
                try {
                    val mvc = MeasuringVertexConsumer()
                    // Measured through a fresh identity pose stack so the extent is in model
                    // units, independent of the caller's transforms and scale.
                    mRender!!.invoke(model, ctx, class_4587(), mvc, light, class_4608.field_21444, -1)
                    floatArrayOf(mvc.height(), mvc.width())
                } catch (_: Throwable) { floatArrayOf(0f, 0f) }
            }
            // Panel fit = DOMINANT axis: max(height, width), so tall and wide/long models are
            // treated alike.
            val h = if (measured[0] > 0.05f) measured[0] else naturalHeight.coerceAtLeast(0.05f)
            // Width is clamped to at most 12 blocks so a stray far-off vertex cannot shrink the
            // model to nothing.
            val w = maxOf(measured[1], hitboxWidth).coerceIn(0f, 12f)
            val natural = maxOf(h, w).coerceAtLeast(0.05f)
            // The summon view uses a smaller cap than the portraits.
            val cap = if (key == "pokemon_summon") 1.0f else 2.0f
            // Models larger than the cap are fitted to it, those between one block and the cap are
            // fitted to one block, and smaller ones are drawn at 0.8x.
            val scale = when {
                natural <= 0f -> 1.0f
                // The fit caps the dominant axis: natural 4.0 with cap 2.0 gives scale 0.5 (drawn
                // 2 blocks); natural 1.5 gives 1/1.5 ≈ 0.67 (drawn 1 block); natural 0.6 gives 0.8
                // (drawn 0.48 blocks), so small models are never enlarged.
                natural > cap -> cap / natural
                natural > 1.0f -> 1.0f / natural
                else -> 0.8f
            }

            val buffer = bufferSource.getBuffer(class_1921.method_23576(texture))
            val finalScale = scale * userScale
            poseStack.method_22903()
            try {
                poseStack.method_22905(finalScale, finalScale, finalScale)
                // Flips X and Y, which the model renders mirrored relative to this panel's space; Z is
                // left unchanged.
                poseStack.method_22905(-1f, -1f, 1f)
                mRender!!.invoke(model, ctx, poseStack, buffer, light, class_4608.field_21444, -1)
            } finally {
                poseStack.method_22909()

                // The model instance is shared with Cobblemon's own rendering, so its previous context
                // and state are put back after drawing, even when the render throws; an exception
                // before the render skips the restore.
                if (oldCtx != null) try { mSetContext!!.invoke(model, oldCtx) } catch (_: Throwable) {}
                // Restored even when the old state was null, so a model that had no state does not
                // keep ours.
                try { mSetCurrentStateModel!!.invoke(model, oldState) } catch (_: Throwable) {}
            }
            true
        } catch (t: Throwable) {
            // Reflective calls wrap the real exception in InvocationTargetException, so the inner
            // one is logged.
            val cause = (t as? InvocationTargetException)?.targetException ?: t
            report(key, "draw threw", cause)
            false
        }
    }

    // Hitbox width/height: known field names first, then the declared float fields in order
    // (width first, height second).
    private fun dimWidth(dims: Any): Float {
        val c = dims.javaClass
        for (n in listOf("field_18067", "width")) {
            try { val f = c.getDeclaredField(n).apply { isAccessible = true }; return f.getFloat(dims) } catch (_: Exception) {}
        }
        return try {
            // Fallback takes the first declared primitive float field as width, returning -1 when
            // there is none.
            c.declaredFields.filter { it.type == Float::class.javaPrimitiveType }.onEach { it.isAccessible = true }.getOrNull(0)?.getFloat(dims) ?: -1f
        } catch (_: Exception) { -1f }
    }
    private fun dimHeight(dims: Any): Float {
        val c = dims.javaClass
        for (n in listOf("field_18068", "height")) {
            try { val f = c.getDeclaredField(n).apply { isAccessible = true }; return f.getFloat(dims) } catch (_: Exception) {}
        }
        return try {
            val fs = c.declaredFields.filter { it.type == Float::class.javaPrimitiveType }.onEach { it.isAccessible = true }
            // Fallback takes the second float field as height, or the only one when a single float
            // field exists; -1 means unknown.
            if (fs.size >= 2) fs[1].getFloat(dims) else if (fs.size == 1) fs[0].getFloat(dims) else -1f
        } catch (_: Exception) { -1f }
    }

}
