// Stand-in for Mojang's Brigadier: the completions offered, in alphabetical order.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list.stream().distinct().sorted().toList();
    }

    public List<String> getList() {
        return list;
    }
}
