// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfiguration (only what Vigil calls).
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;
import java.util.function.Function;

import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.comments.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.*;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Loads and saves YAML through SnakeYAML with comments kept, but comments above the first key stay
 * on that key instead of forming Bukkit's header. Maps are read with SafeConstructor, so entries
 * keyed "==" stay plain maps rather than becoming serialized objects. Values are written with a
 * plain Representer.
 */
public class YamlConfiguration extends FileConfiguration {
    private List<String> footer = List.of(); // comments after the last key

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        // Bukkit raises SnakeYAML's alias and code point limits at this point, while this stub
        // keeps the library defaults, so large or alias-heavy files can fail to load here.
        LoaderOptions options = new LoaderOptions();
        options.setProcessComments(true);
        Node node;
        try {
            node = new Yaml(options).compose(new StringReader(contents));
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (node != null && !(node instanceof MappingNode)) throw new InvalidConfigurationException("Top level is not a Map.");
        getKeys(false).forEach(k -> set(k, null));
        footer = List.of();
        if (node instanceof MappingNode map) {
            var values = new SafeConstructor(options) {
                Object of(Node n) { return constructObject(n); }
            };
            read(map, this, values::of);
            footer = strings(map.getEndComments());
        }
    }

    // Bukkit's rule: a scalar's inline comment sits on its value node, a section's or list's on the key.
    private static void read(MappingNode map, ConfigurationSection section, Function<Node, Object> values) {
        for (NodeTuple t : map.getValue()) {
            Node k = t.getKeyNode(), v = t.getValueNode();
            String key = String.valueOf(values.apply(k));
            if (v instanceof MappingNode m) read(m, section.createSection(key), values);
            else section.set(key, values.apply(v));
            section.setComments(key, strings(k.getBlockComments()));
            section.setInlineComments(key, strings((v instanceof ScalarNode ? v : k).getInLineComments()));
        }
    }

    private static List<String> strings(List<CommentLine> lines) {
        List<String> out = new ArrayList<>();
        for (CommentLine line : lines == null ? List.<CommentLine>of() : lines) {
            String s = line.getValue();
            out.add(line.getCommentType() == CommentType.BLANK_LINE ? null : s.startsWith(" ") ? s.substring(1) : s);
        }
        return out;
    }

    private static List<CommentLine> lines(List<String> strings, CommentType type) {
        List<CommentLine> out = new ArrayList<>();
        for (String s : strings) {
            out.add(s == null ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                    : new CommentLine(null, null, s.isEmpty() ? s : " " + s, type));
        }
        return out;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setProcessComments(true);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Representer representer = new Representer(options);
        MappingNode node = write(this, representer);
        node.setEndComments(lines(footer, CommentType.BLOCK));
        if (node.getValue().isEmpty() && footer.isEmpty()) return "";
        StringWriter out = new StringWriter();
        new Yaml(representer, options).serialize(node, out);
        return out.toString();
    }

    private static MappingNode write(ConfigurationSection section, Representer representer) {
        List<NodeTuple> tuples = new ArrayList<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            Node k = representer.represent(key);
            Node v = value instanceof ConfigurationSection s ? write(s, representer) : representer.represent(value);
            k.setBlockComments(lines(section.getComments(key), CommentType.BLOCK));
            (v instanceof ScalarNode ? v : k).setInLineComments(lines(section.getInlineComments(key), CommentType.IN_LINE));
            tuples.add(new NodeTuple(k, v));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }
}
