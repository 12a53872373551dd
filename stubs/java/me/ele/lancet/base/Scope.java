// Stand-in for Lancet's me.ele.lancet.base.Scope (a build-time bytecode weaver, not served). The
// annotations only mark hook methods for that weaver; nothing weaves them here, so callers that
// want a hook's effect call the hook method directly.
package me.ele.lancet.base;

public enum Scope {
    SELF,
    ALL
}
