package dev.jonas.remains.client;

import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.neo.client.LegacyBER;
import dev.jonas.remains.neo.client.Recorder;

import net.minecraft.class_11239;
import net.minecraft.class_11256;
import net.minecraft.class_11684;
import net.minecraft.class_12075;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_8030;

import org.jetbrains.annotations.Nullable;

/**
 * <p>A corpse rendered live into a GUI rectangle, under a pose of the caller's choosing.
 */
public final class CorpsePreview {}
