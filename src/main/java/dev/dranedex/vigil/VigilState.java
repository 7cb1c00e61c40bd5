package dev.dranedex.vigil;

import dev.dranedex.vigil.config.PluginConfig;
import dev.dranedex.vigil.config.Problems;
import dev.dranedex.vigil.message.Messages;

// Everything the plugin has learned from one read of its files, taken as one: a reload builds
// all three before swapping them in together.
public record VigilState(
      PluginConfig config,
      Messages messages,
      Problems problems) {}
