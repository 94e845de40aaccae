/*
 * Supplies a dexlib2 RewriterModule whose instruction rewriter swaps the string of each matching
 * const-string instruction, looked up in a map, while keeping the opcode and target register.
 * Instructions that reference no string, whose string has no map entry, or whose format is neither
 * 21c nor 31c pass through untouched. unescape turns the escaped text shown in the list back into
 * raw characters before it is used as a map key or value.
 */
package zhao.apkmodsplus;

import java.util.Map;

import org.jf.dexlib2.ReferenceType;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.OneRegisterInstruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.iface.reference.StringReference;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction21c;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction31c;
import org.jf.dexlib2.immutable.reference.ImmutableStringReference;
import org.jf.dexlib2.rewriter.Rewriter;
import org.jf.dexlib2.rewriter.RewriterModule;
import org.jf.dexlib2.rewriter.Rewriters;

/**
 * Points the const-string and const-string/jumbo instructions of a dex at the new strings of
 * StringPool.writeDexString (original string -> new string).
 */
class DexStringRewriter extends RewriterModule {
	final Map<String, String> strings;

	DexStringRewriter(Map<String, String> strings) {
		this.strings = strings;
	}

	@Override
	public Rewriter<Instruction> getInstructionRewriter(Rewriters rewriters) {
		return new Rewriter<Instruction>() {
			@Override
			public Instruction rewrite(Instruction ins) {
				// Only opcodes whose reference type is STRING carry a string reference, so the
				// casts below run only on them.
				if (ins.getOpcode().referenceType != ReferenceType.STRING)
					return ins;
				// Keys are the current strings of the dex; a null lookup means the string is kept.
				String value = strings.get(((StringReference) ((ReferenceInstruction) ins).getReference()).getString());
				if (value == null)
					return ins;
				int register = ((OneRegisterInstruction) ins).getRegisterA();
				// Format21c is const-string and Format31c is const-string/jumbo. Both hold one
				// register and one reference, and are rebuilt here with the new string.
				switch (ins.getOpcode().format) {
				case Format21c:
					return new ImmutableInstruction21c(ins.getOpcode(), register, new ImmutableStringReference(value));
				case Format31c:
					return new ImmutableInstruction31c(ins.getOpcode(), register, new ImmutableStringReference(value));
				default:
					return ins;
				}
			}
		};
	}

	/** The inverse of StringUtils.escapeString, which the list shows. */
	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash at the very end has no following char and is copied as is.
			if (c != '\\' || i + 1 == s.length()) {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			if (c == 'n') sb.append('\n');
			else if (c == 'r') sb.append('\r');
			else if (c == 't') sb.append('\t');
			else if (c == 'u' && i + 4 < s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else sb.append(c);
		}
		return sb.toString();
	}
}
