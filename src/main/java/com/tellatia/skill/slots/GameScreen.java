/*
 * Runs a four-reel fruit slot machine screen: it lays out the machine, spins and stops the reels,
 * settles wins and losses against GV.save.score, and plays flash, spark and coin effects. The
 * input callbacks mostly set flags (doSpin, doStop, doBack, the held bet buttons), and render
 * consumes them after drawing, so a tap takes effect in the update half of the next frame. show()
 * must run before render, because it allocates the spark, coin and digit buffers and fills the
 * reels. sizes() computes every position, scaled by GV.aspRatL, and is rerun on resize and on an
 * ad height change.
 */
package com.tellatia.skill.slots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

/**
 * The screen registers itself as the input processor in show(), so touches and frames mutate the
 * same fields.
 */
public class GameScreen extends BaseScreen implements InputProcessor {

	public GameScreen(MainGameClass game) {
		super(game);
	}

	/**
	 * Reels, buttons, logo and labels in sizes() are all placed at scaled offsets from this
	 * corner.
	 */
	private float machineX, machineY;

	@Override
	public void render(float delta) {
		// Caps a frame at about 1/30 s. A reel offset resets to 0 when it passes slotHalf, so one
		// frame advances a reel at most one symbol. A long stall would otherwise lose distance and
		// also jump the spark and coin motion.
		if (delta > 0.033333f) {
			delta = 0.033333f;
		}
		super.render(delta);
		batch.begin();
		batch.setColor(Color.WHITE);
		batch.draw(TH.texts[1], 0, 0, GV.w, GV.h);
		batch.draw(TH.texts[3], machineX, machineY, TH.textsW[3],
				TH.textsH[3]);
		batch.draw(TH.texts[13], logoX, logoY, TH.textsW[13], TH.textsH[13]);

		batch.draw(TH.texts[7], btnBarX, btnBarY, TH.textsW[7], TH.textsH[7]);
		batch.draw(TH.texts[21], btnSpinX, btnSpinY, TH.textsW[21],
				TH.textsH[21]);
		batch.draw(TH.texts[22], btnStopX, btnStopY, TH.textsW[22],
				TH.textsH[22]);
		batch.draw(TH.texts[18], scoreX, scoreY, TH.textsW[18], TH.textsH[18]);
		batch.draw(TH.texts[6], cashX, cashY, TH.textsW[6], TH.textsH[6]);
		// The bonus fruit icon inside the cash box uses the size that sizes() or the spin code
		// fitted for bonusTarget.
		batch.draw(TH.texts[TH.fruits[bonusTarget]], bonusX, bonusY, bonusW,
				bonusH);
		batch.draw(TH.texts[5], betX, betY, TH.textsW[5], TH.textsH[5]);
		batch.draw(TH.texts[16], plusX, plusY, TH.textsW[16], TH.textsH[16]);
		batch.draw(TH.texts[14], minusX, minusY, TH.textsW[14], TH.textsH[14]);

		batch.draw(TH.texts[24], slot1X, slot1Y, TH.textsW[24], TH.textsH[24]);
		batch.draw(TH.texts[24], slot2X, slot1Y, TH.textsW[24], TH.textsH[24]);
		batch.draw(TH.texts[24], slot3X, slot1Y, TH.textsW[24], TH.textsH[24]);
		batch.draw(TH.texts[24], slot4X, slot1Y, TH.textsW[24], TH.textsH[24]);
		// Flushes before pushing the scissor, so the sprites already queued are not clipped to the
		// reel window.
		batch.flush();

		// The clip window starts at the first reel and spans slotsScissorW across all four reels,
		// at the reel texture's height.
		clipbounds = new Rectangle(slot1X, slot1Y, slotsScissorW,
				TH.textsH[24]);
		ScissorStack.calculateScissors(camera, batch.getTransformMatrix(),
				clipbounds, scissors);
		ScissorStack.pushScissors(scissors);

		// Each reel draws three symbols around its centre: B at the centre, A one slotHalf below
		// and C one slotHalf above, all shifted by the reel's offset. As the offset grows, the
		// symbols scroll upward until the update step swaps in the next set.
		batch.draw(TH.texts[slot1B], stoppedFrt1X - TH.textsW[slot1B] / 2,
				stoppedFrt1Y - TH.textsH[slot1B] / 2 + slot1YOff,
				TH.textsW[slot1B], TH.textsH[slot1B]);
		batch.draw(TH.texts[slot1A], stoppedFrt1X - TH.textsW[slot1A] / 2,
				stoppedFrt1Y - TH.textsH[slot1A] / 2 - slotHalf + slot1YOff,
				TH.textsW[slot1A], TH.textsH[slot1A]);
		batch.draw(TH.texts[slot1C], stoppedFrt1X - TH.textsW[slot1C] / 2,
				stoppedFrt1Y - TH.textsH[slot1C] / 2 + slotHalf + slot1YOff,
				TH.textsW[slot1C], TH.textsH[slot1C]);
		batch.draw(TH.texts[slot2B], stoppedFrt2X - TH.textsW[slot2B] / 2,
				stoppedFrt1Y - TH.textsH[slot2B] / 2 + slot2YOff,
				TH.textsW[slot2B], TH.textsH[slot2B]);
		batch.draw(TH.texts[slot2A], stoppedFrt2X - TH.textsW[slot2A] / 2,
				stoppedFrt1Y - TH.textsH[slot2A] / 2 - slotHalf + slot2YOff,
				TH.textsW[slot2A], TH.textsH[slot2A]);
		batch.draw(TH.texts[slot2C], stoppedFrt2X - TH.textsW[slot2C] / 2,
				stoppedFrt1Y - TH.textsH[slot2C] / 2 + slotHalf + slot2YOff,
				TH.textsW[slot2C], TH.textsH[slot2C]);
		batch.draw(TH.texts[slot3B], stoppedFrt3X - TH.textsW[slot3B] / 2,
				stoppedFrt1Y - TH.textsH[slot3B] / 2 + slot3YOff,
				TH.textsW[slot3B], TH.textsH[slot3B]);
		batch.draw(TH.texts[slot3A], stoppedFrt3X - TH.textsW[slot3A] / 2,
				stoppedFrt1Y - TH.textsH[slot3A] / 2 - slotHalf + slot3YOff,
				TH.textsW[slot3A], TH.textsH[slot3A]);
		batch.draw(TH.texts[slot3C], stoppedFrt3X - TH.textsW[slot3C] / 2,
				stoppedFrt1Y - TH.textsH[slot3C] / 2 + slotHalf + slot3YOff,
				TH.textsW[slot3C], TH.textsH[slot3C]);
		batch.draw(TH.texts[slot4B], stoppedFrt4X - TH.textsW[slot4B] / 2,
				stoppedFrt1Y - TH.textsH[slot4B] / 2 + slot4YOff,
				TH.textsW[slot4B], TH.textsH[slot4B]);
		batch.draw(TH.texts[slot4A], stoppedFrt4X - TH.textsW[slot4A] / 2,
				stoppedFrt1Y - TH.textsH[slot4A] / 2 - slotHalf + slot4YOff,
				TH.textsW[slot4A], TH.textsH[slot4A]);
		batch.draw(TH.texts[slot4C], stoppedFrt4X - TH.textsW[slot4C] / 2,
				stoppedFrt1Y - TH.textsH[slot4C] / 2 + slotHalf + slot4YOff,
				TH.textsW[slot4C], TH.textsH[slot4C]);

		// Flushes before popping the scissor so the queued reel sprites are still clipped.
		batch.flush();
		ScissorStack.popScissors();
		batch.draw(TH.texts[17], redLineX, redLineY, TH.textsW[17],
				TH.textsH[17]);
		batch.draw(TH.texts[20], shadowLineX, shadowLineY, TH.textsW[20],
				TH.textsH[20]);
		bfD.setScale(betFntScl);
		// Measures the bet text so it can be right-aligned, ending at betTxtX.
		glphLay = new GlyphLayout(TH.bf, bet + "");
		TH.bf.setColor(Color.YELLOW);
		TH.bf.draw(batch, bet + "", betTxtX - glphLay.width, betTxtY);
		TH.bf.draw(batch, GV.save.score + "", scoreTxtX, scoreTxtY);
		batch.setColor(Color.WHITE);
		if (flashAnim) {
			// Only the reel named by flashAnimSlot shows the flash. flashTime advances here and is
			// checked for completion in the update half.
			if (flashAnimSlot == 0) {
				batch.draw(TH.anims[0].getKeyFrame(flashTime += delta),
						stoppedFrt1X - TH.animW[0] / 2, stoppedFrt1Y
								- TH.animH[0] / 2, TH.animW[0], TH.animH[0]);
			}
			if (flashAnimSlot == 1) {
				batch.draw(TH.anims[0].getKeyFrame(flashTime += delta),
						stoppedFrt2X - TH.animW[0] / 2, stoppedFrt1Y
								- TH.animH[0] / 2, TH.animW[0], TH.animH[0]);
			}
			if (flashAnimSlot == 2) {
				batch.draw(TH.anims[0].getKeyFrame(flashTime += delta),
						stoppedFrt3X - TH.animW[0] / 2, stoppedFrt1Y
								- TH.animH[0] / 2, TH.animW[0], TH.animH[0]);
			}
			if (flashAnimSlot == 3) {
				batch.draw(TH.anims[0].getKeyFrame(flashTime += delta),
						stoppedFrt4X - TH.animW[0] / 2, stoppedFrt1Y
								- TH.animH[0] / 2, TH.animW[0], TH.animH[0]);
			}
		}

		// Drawing also advances each coin's and spark's animation time. The compaction loops below
		// use that time to remove finished ones.
		for (p = 0; p < numCoins; p++) {
			batch.draw(TH.anims[1].getKeyFrame(coinAnim[p] += delta),
					coinX[p], coinY[p], TH.animW[1], TH.animH[1]);
		}
		for (p = 0; p < numSparks; p++) {
			batch.draw(TH.anims[2].getKeyFrame(sparkAnim[p] += delta),
					sparkX[p], sparkY[p], TH.animW[2], TH.animH[2]);
		}
		if (showWin) {
			batch.draw(TH.texts[25], winBackX, winBackY, TH.textsW[25],
					TH.textsH[25]);
			nextPlac = winX;
			// Digits from largestDig to 9 are laid left to right from winX. Digit d uses texture d
			// + 26, with 10*aspRatL spacing, matching the width summed in calcDigits.
			for (p = largestDig; p < 10; p++) {
				batch.draw(TH.texts[digits[p] + 26], nextPlac, winY,
						TH.textsW[digits[p] + 26], TH.textsH[digits[p] + 26]);
				nextPlac += TH.textsW[digits[p] + 26] + 10 * GV.aspRatL;
			}
		}
		if (showBonus) {
			batch.draw(TH.texts[8], bonusShowX, bonusShowY, TH.textsW[8],
					TH.textsH[8]);
		}
		batch.end();
		// A back or escape key sets doBack in keyUp. It is turned into GV.exit here and the app
		// quits in the same frame.
		if (doBack) {
			doBack = false;
			GV.exit = true;
		}
		if (GV.exit) {
			GV.exit = false;
			Gdx.app.exit();
		}
		// Relays out everything when GV.doUpdateAdH is raised, since machineY depends on GV.adH.
		if (GV.doUpdateAdH) {
			GV.doUpdateAdH = false;
			GV.resize(camera, batch);
			sizes();
		}
		// A bonus banner shows for 5000 ms, or until a tap clears it.
		if (doBonus) {
			showBonus = true;
			bonusTime = System.currentTimeMillis();
			doBonus = false;
			bonusWon = false;
		}
		if (showBonus && System.currentTimeMillis() > bonusTime + 5000) {
			showBonus = false;
		}
		// Each stop press arms the next reel in order, 0 to 3. Presses after the fourth raise
		// whichStop past 3 and arm nothing.
		if (doStop) {
			doStop = false;
			if (whichStop == 0) {
				stop1 = true;
			}
			if (whichStop == 1) {
				stop2 = true;
			}
			if (whichStop == 2) {
				stop3 = true;
			}
			if (whichStop == 3) {
				stop4 = true;
			}
			whichStop++;
		}
		// A spin is ignored while reels turn or the win display is up.
		if (doSpin) {
			doSpin = false;
			if (!spinning && !showWin) {
				TH.loopingMusic[0].setLooping(true);
				TH.loopingMusic[0].play();
				whichStop = 0;
				if (!spinning) {
					slot1Rev = true;
					slot2Rev = true;
					slot3Rev = true;
					slot4Rev = true;
					// Each reel first runs backwards to a random negative offset between 0 and
					// 250*aspRatL*aspRatL, so the reels start out of step.
					slot1YRev = 0 - MathUtils.random(0, (int) (250 * GV.aspRatL))
							* GV.aspRatL;
					slot2YRev = 0 - MathUtils.random(0, (int) (250 * GV.aspRatL))
							* GV.aspRatL;
					slot3YRev = 0 - MathUtils.random(0, (int) (250 * GV.aspRatL))
							* GV.aspRatL;
					slot4YRev = 0 - MathUtils.random(0, (int) (250 * GV.aspRatL))
							* GV.aspRatL;
					slot1YOff = 0;
					slot2YOff = 0;
					slot3YOff = 0;
					slot4YOff = 0;
					spinning = true;
					// Spin speed starts at 2500*aspRatL per second. pwrDec then slows it, starting
					// at 300*aspRatL.
					spinPower = 2500f * GV.aspRatL;
				}
				stopped1 = false;
				stopped2 = false;
				stopped3 = false;
				stopped4 = false;
				stop1 = false;
				stop2 = false;
				stop3 = false;
				stop4 = false;
				decSpinPwr = true;
				pwrDec = 300 * GV.aspRatL;
				// show is true only for the first spin after show(), so that spin keeps the bonus
				// target chosen there.
				if (!show) {
					bonusTarget = MathUtils.random(0, 7);
					if (TH.textsW[TH.fruits[bonusTarget]] > TH.textsH[TH.fruits[bonusTarget]]) {
						// Fits the bonus fruit into 66% of the cash box along its longer side and
						// keeps its aspect ratio. Example: a 200x100 fruit in a 300-wide box gives
						// bonusW 198 and bonusH 99.
						bonusW = TH.textsW[6] * 0.66f;
						bonusH = (bonusW / TH.textsW[TH.fruits[bonusTarget]])
								* TH.textsH[TH.fruits[bonusTarget]];
						bonusX = cashX + (TH.textsW[6] - bonusW) / 2;
						bonusY = cashY + TH.textsH[6] * 0.33f;
					} else {
						bonusH = TH.textsH[6] * 0.66f;
						bonusW = (bonusH / TH.textsH[TH.fruits[bonusTarget]])
								* TH.textsW[TH.fruits[bonusTarget]];
						bonusX = cashX + (TH.textsW[6] - bonusW) / 2;
						bonusY = cashY + TH.textsH[6] * 0.33f;
					}
				}
				show = false;
			}

		}
		if (spinning) {
			// The deceleration itself shrinks by 100*aspRatL per second, down to a floor of
			// powerDecMin*aspRatL. With aspRatL 1, pwrDec reaches 90 after 2.1 s, and speed falls
			// below 100 after roughly 24 s.
			if (decSpinPwr) {
				spinPower -= pwrDec * delta;
				pwrDec -= 100 * delta * GV.aspRatL;
				if (pwrDec <= powerDecMin * GV.aspRatL) {
					pwrDec = powerDecMin * GV.aspRatL;
				}
				// Once speed drops under 10% of startPwr, every reel is armed to stop. Speed is
				// reset to startPwr for the final roll.
				if (spinPower < startPwr * 0.1f) {
					stop1 = true;
					stop2 = true;
					stop3 = true;
					stop4 = true;
					spinPower = startPwr;
					decSpinPwr = false;
				}
			}
			// Reverse phase: the offset drops at startPwr per second until it passes the random
			// target, then forward spinning begins.
			if (slot1Rev) {
				slot1YOff -= startPwr * delta;
				if (slot1YOff < slot1YRev) {
					slot1Rev = false;
				}
			} else {
				if (!stopped1) {
					slot1YOff += spinPower * delta;
					if (slot1YOff > slotHalf) {
						// A reel stops only after its offset passes slotHalf while armed. The
						// offset is left just above slotHalf, so symbol A sits on the reel centre.
						if (stop1) {
							stopped1 = true;
							stop1 = false;
						} else {
							slot1YOff = 0;
							// Steps the reel back one symbol with wraparound. Example: slot1 0
							// becomes 7, giving A=fruits[6], B=fruits[7], C=fruits[0].
							slot1--;
							if (slot1 < 0) {
								slot1 = 7;
							}
							if (slot1 - 1 < 0) {
								slot1A = TH.fruits[7];
							} else {
								slot1A = TH.fruits[slot1 - 1];
							}
							slot1B = TH.fruits[slot1];
							if (slot1 + 1 >= 8) {
								slot1C = TH.fruits[0];
							} else {
								slot1C = TH.fruits[slot1 + 1];
							}

						}

					}
				}
			}
			if (slot2Rev) {
				slot2YOff -= startPwr * delta;
				if (slot2YOff < slot2YRev) {
					slot2Rev = false;
				}
			} else {
				if (!stopped2) {
					slot2YOff += spinPower * delta;
					if (slot2YOff > slotHalf) {
						if (stop2) {
							stopped2 = true;
							stop2 = false;
						} else {
							slot2YOff = 0;
							slot2--;
							if (slot2 < 0) {
								slot2 = 7;
							}
							if (slot2 - 1 < 0) {
								slot2A = TH.fruits[7];
							} else {
								slot2A = TH.fruits[slot2 - 1];
							}
							slot2B = TH.fruits[slot2];
							if (slot2 + 1 >= 8) {
								slot2C = TH.fruits[0];
							} else {
								slot2C = TH.fruits[slot2 + 1];
							}

						}

					}
				}
			}
			if (slot3Rev) {
				slot3YOff -= startPwr * delta;
				if (slot3YOff < slot3YRev) {
					slot3Rev = false;
				}
			} else {
				if (!stopped3) {
					slot3YOff += spinPower * delta;
					if (slot3YOff > slotHalf) {
						if (stop3) {
							stopped3 = true;
							stop3 = false;
						} else {
							slot3YOff = 0;
							slot3--;
							if (slot3 < 0) {
								slot3 = 7;
							}
							if (slot3 - 1 < 0) {
								slot3A = TH.fruits[7];
							} else {
								slot3A = TH.fruits[slot3 - 1];
							}
							slot3B = TH.fruits[slot3];
							if (slot3 + 1 >= 8) {
								slot3C = TH.fruits[0];
							} else {
								slot3C = TH.fruits[slot3 + 1];
							}

						}

					}
				}
			}
			if (slot4Rev) {
				slot4YOff -= startPwr * delta;
				if (slot4YOff < slot4YRev) {
					slot4Rev = false;
				}
			} else {
				if (!stopped4) {
					slot4YOff += spinPower * delta;
					if (slot4YOff > slotHalf) {
						if (stop4) {
							stopped4 = true;
							stop4 = false;
						} else {
							slot4YOff = 0;
							slot4--;
							if (slot4 < 0) {
								slot4 = 7;
							}
							if (slot4 - 1 < 0) {
								slot4A = TH.fruits[7];
							} else {
								slot4A = TH.fruits[slot4 - 1];
							}
							slot4B = TH.fruits[slot4];
							if (slot4 + 1 >= 8) {
								slot4C = TH.fruits[0];
							} else {
								slot4C = TH.fruits[slot4 + 1];
							}

						}

					}
				}
				// This settlement check sits inside the fourth reel's forward branch, so it runs
				// only after that reel has left its reverse phase.
				if (stopped1 && stopped2 && stopped3 && stopped4 && spinning) {
					spinning = false;
					TH.loopingMusic[0].stop();
					// Equal reel indices mean the same fruit sits in the centred A row on all four
					// reels, which counts as a win.
					if (slot1 == slot2 && slot1 == slot3 && slot1 == slot4) {
						payoutType = slot1;
						payout = true;
						bonusWon = false;
						bonus = false;
						// The bonus applies when the centred fruit equals the fruit shown in the
						// cash box.
						if (slot1A == TH.fruits[bonusTarget]) {
							bonus = true;
							bonusWon = true;
						}
					} else {
						// A loss subtracts the bet, but the score never drops below 1.
						GV.save.score -= bet;
						if (GV.save.score < 1) {
							GV.save.score = 1;
						}
						// The ad request is sent only once more than three minutes have passed
						// since GV.adTime.
						if (System.currentTimeMillis() > GV.adTime + 1000 * 60 * 3) {
							game.myRequestHandler.sendMsg("showAd");
						}
					}
				}
			}
		}
		// While the win display is up, a sparkle appears at a random spot on about one frame in
		// four.
		if (showWin && MathUtils.random(0, 3) == 0) {
			newSpark();
		}
		// Starts the flash sequence on reel 0.
		if (doFlashAnim) {
			doFlashAnim = false;
			flashAnimSlot = 0;
			flashTime = 0;
			flashAnim = true;
			flashAnimLoop = 0;
		}
		if (flashAnim) {
			newSpark(flashAnimSlot);
			// Each reel flashes in turn. After the fourth, the win amount is split into digits and
			// the win display opens.
			if (TH.anims[0].isAnimationFinished(flashTime)) {
				flashAnimSlot++;
				flashTime = 0;
				if (flashAnimSlot > 3) {
					calcDigits(winnings);
					// The coin burst grows with the bet. For example, bet 500 gives 10+20 = 30
					// coins and bet 2,000,000 gives 380. One coin is spawned per frame.
					coinsToAdd = 10;
					if (bet > 100) {
						coinsToAdd += 20;
					}
					if (bet > 1000) {
						coinsToAdd += 50;
					}
					if (bet > 10000) {
						coinsToAdd += 75;
					}
					if (bet > 100000) {
						coinsToAdd += 100;
					}
					if (bet > 1000000) {
						coinsToAdd += 125;
					}
					flashAnim = false;
					showWin = true;
				}
			}
		}
		if (coinsToAdd > 0) {
			newCoin();
			coinsToAdd--;
		}
		// A finished spark is removed by shifting later entries down one place. The p-- then
		// rechecks the entry that moved into slot p.
		for (p = 0; p < numSparks; p++) {
			sparkX[p] += sparkXD[p] * delta;
			sparkY[p] += sparkYD[p] * delta;
			if (TH.anims[2].isAnimationFinished(sparkAnim[p])) {
				for (t = p; t < numSparks - 1; t++) {
					sparkX[t] = sparkX[t + 1];
					sparkY[t] = sparkY[t + 1];
					sparkXD[t] = sparkXD[t + 1];
					sparkYD[t] = sparkYD[t + 1];
					sparkAnim[t] = sparkAnim[t + 1];
				}
				numSparks--;
				p--;
			}
		}
		for (p = 0; p < numCoins; p++) {
			coinX[p] += coinXD[p] * delta;
			coinY[p] += coinYD[p] * delta;
			if (TH.anims[1].isAnimationFinished(coinAnim[p])) {
				for (t = p; t < numCoins - 1; t++) {
					coinX[t] = coinX[t + 1];
					coinY[t] = coinY[t + 1];
					coinXD[t] = coinXD[t + 1];
					coinYD[t] = coinYD[t + 1];
					coinAnim[t] = coinAnim[t + 1];
				}
				numCoins--;
				p--;
				// The coin sound stops when the last coin's animation ends.
				if (numCoins == 0) {
					TH.loopingMusic[1].stop();
				}
			}
		}

		if (payout) {
			payout = false;
			TH.loopingMusic[1].setLooping(true);
			TH.loopingMusic[1].play();
			if (bonus) {
				// A win pays 20 times the bet, or 100 times with the bonus. Example: bet 50 pays
				// 1000 or 5000. The long cast keeps the product from overflowing int.
				winnings = ((long) bet + bet) * 10 * 5;
			} else {
				winnings = ((long) bet + bet) * 10;
			}
			GV.save.score += winnings;
			doFlashAnim = true;
			bonus = false;
		}
		if (!spinning) {
			// Holding a bet button repeats every frame after 0.3 s. The step grows with hold time:
			// 1, then 10 after 2 s, 109 after 5 s, 1108 after 10 s and 51108 after 25 s.
			if (betMinusDown) {
				downTime += delta;
				if (downTime > 0.3f) {
					bet--;
					if (downTime > 2) {
						bet -= 9;
					}
					if (downTime > 5) {
						bet -= 99;
					}
					if (downTime > 10) {
						bet -= 999;
					}
					if (downTime > 25) {
						bet -= 50000;
					}
					if (bet < 1) {
						bet = 1;
					}
				}
			}
			if (betPlusDown) {
				downTime += delta;
				if (downTime > 0.3f) {
					bet++;
					if (downTime > 2) {
						bet += 9;
					}
					if (downTime > 5) {
						bet += 99;
					}
					if (downTime > 10) {
						bet += 999;
					}
					if (downTime > 25) {
						bet += 50000;
					}
				}
			}
		}
		// The bet can never exceed the current score, whichever path changed it.
		if (bet > GV.save.score) {
			bet = (int) GV.save.score;
		}
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		sizes();
	}

	@Override
	public void show() {
		super.show();
		// Catching the back key keeps it from leaving the app directly, so keyUp can handle it.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		sizes();
		if (!GV.firstMM) {
			GV.firstMM = true;
		}
		// Each reel starts on a random index 0 to 7. Its A, B and C neighbours wrap around the
		// eight fruits.
		slot1 = MathUtils.random(0, 7);
		if (slot1 - 1 < 0) {
			slot1A = TH.fruits[7];
		} else {
			slot1A = TH.fruits[slot1 - 1];
		}
		slot1B = TH.fruits[slot1];
		if (slot1 + 1 >= 8) {
			slot1C = TH.fruits[0];
		} else {
			slot1C = TH.fruits[slot1 + 1];
		}

		slot2 = MathUtils.random(0, 7);
		if (slot2 - 1 < 0) {
			slot2A = TH.fruits[7];
		} else {
			slot2A = TH.fruits[slot2 - 1];
		}
		slot2B = TH.fruits[slot2];
		if (slot2 + 1 >= 8) {
			slot2C = TH.fruits[0];
		} else {
			slot2C = TH.fruits[slot2 + 1];
		}

		slot3 = MathUtils.random(0, 7);
		if (slot3 - 1 < 0) {
			slot3A = TH.fruits[7];
		} else {
			slot3A = TH.fruits[slot3 - 1];
		}
		slot3B = TH.fruits[slot3];
		if (slot3 + 1 >= 8) {
			slot3C = TH.fruits[0];
		} else {
			slot3C = TH.fruits[slot3 + 1];
		}

		slot4 = MathUtils.random(0, 7);
		if (slot4 - 1 < 0) {
			slot4A = TH.fruits[7];
		} else {
			slot4A = TH.fruits[slot4 - 1];
		}
		slot4B = TH.fruits[slot4];
		if (slot4 + 1 >= 8) {
			slot4C = TH.fruits[0];
		} else {
			slot4C = TH.fruits[slot4 + 1];
		}

		// Coins and sparks live in fixed parallel arrays, with numCoins and numSparks marking the
		// live prefix.
		scissors = new Rectangle();
		numCoins = 0;
		coinX = new float[100000];
		coinY = new float[100000];
		coinXD = new float[100000];
		coinYD = new float[100000];
		coinAnim = new float[100000];
		sparkX = new float[10000];
		sparkY = new float[10000];
		sparkXD = new float[10000];
		sparkYD = new float[10000];
		sparkAnim = new float[10000];
		numSparks = 0;
		digits = new int[10];
		bet = 1;
		// The saved bet replaces the default 1.
		bet = GV.save.bet;
		bonusTarget = MathUtils.random(0, 7);
		show = true;
		game.myRequestHandler.sendMsg("showBanner");
		GV.adTime = System.currentTimeMillis();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void pause() {
		// The bet is written into the save and persisted only when a save exists.
		if(GV.save!=null){
			GV.save.bet = bet;
			Save.saveGame(GV.save);
		}
		super.pause();
	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
		GV.save.bet = bet;
		super.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {

		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			doBack = true;
		}
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean handled = false;
		// A tap while the win display is up ends it. Pushing each spark's time to the full
		// duration makes the compaction loop drop them all next frame. If a bonus was won, the
		// bonus banner is queued.
		if (showWin) {
			for (int p = 0; p < numSparks; p++) {
				sparkAnim[p] = TH.anims[2].getAnimationDuration();
			}
			showWin = false;
			if (bonusWon) {
				doBonus = true;
			}
			handled = true;
		}
		if (showBonus) {
			showBonus = false;
			handled = true;
		}
		if (!handled) {

			// Spin and stop are hit-tested against their drawn rectangles. The tap is only flagged
			// here; render acts on it.
			if (x > btnSpinX && x < btnSpinX + TH.textsW[21] && y > btnSpinY
					&& y < btnSpinY + TH.textsH[21]) {
				doSpin = true;
			}
			if (x > btnStopX && x < btnStopX + TH.textsW[22] && y > btnStopY
					&& y < btnStopY + TH.textsH[22]) {
				doStop = true;
			}
			// Bet buttons step by one immediately and start the hold timer used in render.
			if (!spinning) {
				if (x > minusX && x < minusX + TH.textsW[14] && y > minusY
						&& y < minusY + TH.textsH[14]) {
					bet--;
					if (bet < 1) {
						bet = 1;
					}
					betMinusDown = true;
					downTime = 0;
				}
				if (x > plusX && x < plusX + TH.textsW[16] && y > plusY
						&& y < plusY + TH.textsH[16]) {
					bet++;
					betPlusDown = true;
					downTime = 0;
				}
			}
		}
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Any release ends both hold repeats.
		betMinusDown = false;
		betPlusDown = false;
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return true;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	private BitmapFont.BitmapFontData bfD;
	private float btnBarX, btnBarY;
	private float logoX, logoY;
	private float btnStopX, btnStopY, btnSpinX, btnSpinY;
	private float scoreX, scoreY, scoreTxtX, scoreTxtY;
	private float cashX, cashY;
	private float betX, betY, betTxtX, betTxtY, betFntScl;
	private float bonusX, bonusY, bonusW, bonusH;
	private float winBackX, winBackY, winX, winY;
	private Rectangle clipbounds;

	/**
	 * Derives every screen position from the machine texture size, GV.w, GV.h and GV.adH. Fixed
	 * pixel offsets are scaled by GV.aspRatL.
	 */
	public void sizes() {
		bfD = TH.bf.getData();

		machineX = (GV.w - TH.textsW[3]) / 2;
		machineY = GV.adH + 30 * GV.aspRatL;
		logoY = machineY + 154 * GV.aspRatL;
		logoX = machineX + 1400 * GV.aspRatL;

		btnBarX = (GV.w - TH.textsW[7]) / 2;
		btnBarY = machineY + 785 * GV.aspRatL;
		btnStopX = btnBarX + 10 * GV.aspRatL;
		btnStopY = btnBarY + 10 * GV.aspRatL;
		btnSpinX = btnBarX + TH.textsW[7] - TH.textsW[21] - 10 * GV.aspRatL;
		btnSpinY = btnBarY + 10 * GV.aspRatL;
		scoreX = btnStopX + TH.textsW[22] + 20 * GV.aspRatL;
		scoreY = btnStopY;
		cashX = scoreX + TH.textsW[18] + 10 * GV.aspRatL;
		cashY = btnStopY;
		if (TH.textsW[TH.fruits[bonusTarget]] > TH.textsH[TH.fruits[bonusTarget]]) {
			bonusW = TH.textsW[6] * 0.66f;
			bonusH = (bonusW / TH.textsW[TH.fruits[bonusTarget]])
					* TH.textsH[TH.fruits[bonusTarget]];
			bonusX = cashX + (TH.textsW[6] - bonusW) / 2;
			bonusY = cashY + TH.textsH[6] * 0.33f;
		} else {
			bonusH = TH.textsH[6] * 0.66f;
			bonusW = (bonusH / TH.textsH[TH.fruits[bonusTarget]])
					* TH.textsW[TH.fruits[bonusTarget]];
			bonusX = cashX + (TH.textsW[6] - bonusW) / 2;
			bonusY = cashY + TH.textsH[6] * 0.33f;
		}
		betX = cashX + TH.textsW[6] + 10 * GV.aspRatL;
		betY = btnStopY;
		plusX = betX + 240 * GV.aspRatL;
		plusY = betY - 30 * GV.aspRatL;
		minusX = plusX;
		minusY = betY + 75 * GV.aspRatL;

		slot1X = machineX + 45 * GV.aspRatL;
		slot1Y = machineY + 190 * GV.aspRatL;
		stoppedFrt1X = slot1X + TH.textsW[24] / 2;
		stoppedFrt1Y = slot1Y + TH.textsH[24] / 2;
		slot2X = machineX + 437 * GV.aspRatL;
		stoppedFrt2X = slot2X + TH.textsW[24] / 2;
		slot3X = machineX + 830 * GV.aspRatL;
		stoppedFrt3X = slot3X + TH.textsW[24] / 2;
		slot4X = machineX + 1227 * GV.aspRatL;
		stoppedFrt4X = slot4X + TH.textsW[24] / 2;
		// slotHalf is the symbol spacing on a reel, and the offset a reel must travel before the
		// symbols step by one.
		slotHalf = (TH.textsH[24] / 1.25f);
		redLineY = slot1Y + 230 * GV.aspRatL;
		redLineX = machineX + 30 * GV.aspRatL;
		shadowLineX = redLineX;
		shadowLineY = slot1Y + 247 * GV.aspRatL;
		slotsScissorW = 1567 * GV.aspRatL;
		startPwr = 1000f * GV.aspRatL;

		betTxtX = betX + 215 * GV.aspRatL;
		betTxtY = betY + 80 * GV.aspRatL;

		scoreTxtX = scoreX + 41 * GV.aspRatL;
		scoreTxtY = scoreY + 80 * GV.aspRatL;

		winBackX = (GV.w - TH.textsW[25]) / 2;
		winBackY = (GV.h - TH.textsH[25]) / 2;
		winY = (GV.h - TH.textsH[26]) / 2;
		bonusShowX = (GV.w - TH.textsW[8]) / 2;
		bonusShowY = (GV.h - TH.textsH[8]) / 2;

		bfD = TH.bf.getData();
		// Raises the font scale in 0.05 steps until a "9" is at least 40*aspRatL tall. The loop
		// gives up after 1500 tries, at scale 75.05. The last scale is reused for the bet text.
		float z = 0.05f;
		int p = 0;
		do {
			z += 0.05f;
			bfD.setScale(z);
			glphLay = new GlyphLayout(TH.bf, "9");
			p++;
		} while (glphLay.height < 40 * GV.aspRatL && p < 1500);
		betFntScl = z;
	}

	private float abs(float x) {
		return x >= 0 ? x : -1 * x;
	}

	private float nextPlac;
	private int coinSize;

	private int abs(int x) {
		return x < 0 ? -1 * x : x;
	}

	/**
	 * Emits a spark from the centre of the given reel. A slot outside 0 to 3 leaves its x
	 * unchanged.
	 */
	private void newSpark(int slot) {
		if (slot == 0) {
			sparkX[numSparks] = stoppedFrt1X;
		}
		if (slot == 1) {
			sparkX[numSparks] = stoppedFrt2X;
		}
		if (slot == 2) {
			sparkX[numSparks] = stoppedFrt3X;
		}
		if (slot == 3) {
			sparkX[numSparks] = stoppedFrt4X;
		}
		sparkY[numSparks] = stoppedFrt1Y;
		// One velocity component is random in [-500, 500]*aspRatL and the other is 500 minus its
		// magnitude, with a random sign. Example with aspRatL 1: x = -200 gives y = ±300.
		if (MathUtils.randomBoolean()) {
			sparkXD[numSparks] = (MathUtils.random(0f, 1000f) - 500)
					* GV.aspRatL;
			sparkYD[numSparks] = 500 - abs(sparkXD[numSparks]);
			if (MathUtils.randomBoolean()) {
				sparkYD[numSparks] = (sparkYD[numSparks] * -1);
			}
		} else {
			sparkYD[numSparks] = (MathUtils.random(0f, 1000f) - 500)
					* GV.aspRatL;
			sparkXD[numSparks] = 500 - abs(sparkYD[numSparks]);
			if (MathUtils.randomBoolean()) {
				sparkXD[numSparks] = (sparkXD[numSparks] * -1);
			}
		}

		sparkAnim[numSparks] = 0;
		numSparks++;
	}

	/**
	 * A motionless spark at a random screen point, used during the win display.
	 */
	private void newSpark() {
		sparkX[numSparks] = MathUtils.random(0f, GV.w);
		sparkY[numSparks] = MathUtils.random(0f, GV.h);
		sparkXD[numSparks] = 0;
		sparkYD[numSparks] = 0;

		sparkAnim[numSparks] = 0;
		numSparks++;
	}

	private float startPwr;

	/**
	 * Coins burst from the screen centre, with each velocity component random in [-2500,
	 * 2500]*aspRatL per second.
	 */
	private void newCoin() {
		coinX[numCoins] = GV.w / 2;
		coinY[numCoins] = GV.h / 2;
		coinXD[numCoins] = (MathUtils.random(0f, 5000f) - 2500) * GV.aspRatL;
		coinYD[numCoins] = (MathUtils.random(0f, 5000f) - 2500) * GV.aspRatL;
		coinAnim[numCoins] = 0;
		numCoins++;
	}

	private int largestDig;

	// splits the winnings into digit sprites and centres them on screen
	private void calcDigits(long wins) {
		// Walks the divisor from 10^9 down to 1, filling digits[0..9]. largestDig records the
		// first nonzero place.
		long nScore = wins;
		int div = 1000000000;
		largestDig = 11;
		for (p = 0; p < 10; p++) {
			// Once the first nonzero digit is found, later places are kept even when zero.
			// Example: 120 sets digits[7..9] to 1, 2, 0 with largestDig 7.
			if ((int) (nScore / div) > 0 || p > largestDig) {
				digits[p] = (int) (nScore / div);
				if (largestDig > p) {
					largestDig = p;
				}
				nScore -= digits[p] * div;
			}
			div /= 10;
		}
		// A zero win leaves no nonzero place, so only the last digit is shown.
		if (largestDig > 9) {
			largestDig = 9;
		}
		float winWidth = 0;
		for (p = largestDig; p < 10; p++) {
			// A leading quotient above 9, from wins of ten billion or more, is shown as 9.
			if (digits[p] > 9) {
				digits[p] = 9;
			}
			winWidth += TH.textsW[digits[p] + 26] + 10 * GV.aspRatL;
		}
		// Centres the digit row using the same widths and spacing that render uses.
		winX = (GV.w - winWidth) / 2;
	}

	private long winnings;
	private int numCoins;
	private float[] coinX, coinY, coinXD, coinYD, coinAnim;
	private int p, t;
	private int bonusTarget;
	private GlyphLayout glphLay;
	private float redLineX, redLineY, shadowLineX, shadowLineY;
	private int bet;
	private float bonusShowX, bonusShowY;
	private boolean showWin, showBonus, bonusWon, doBack, sharePressed;
	private boolean doBonus;
	private int[] digits;
	private long bonusTime;
	private int payoutType;
	private boolean payout;
	private boolean doStop;
	private int numSparks;
	private float[] sparkX, sparkY, sparkXD, sparkYD, sparkAnim;
	/**
	 * Set in sizes() to the reel texture height divided by 1.25.
	 */
	private float slotHalf;
	private boolean stop1, stop2, stop3, stop4;
	private boolean stopped1, stopped2, stopped3, stopped4;
	/**
	 * Texture indices, taken from TH.fruits, of the lower (A), middle (B) and upper (C) symbol of
	 * each reel.
	 */
	private int slot1A, slot1B, slot1C, slot2A, slot2B, slot2C, slot3A, slot3B,
			slot3C, slot4A, slot4B, slot4C;
	/**
	 * Index 0 to 7 into TH.fruits for each reel. The win check compares these.
	 */
	private int slot1, slot2, slot3, slot4;
	private float stoppedFrt1X, stoppedFrt1Y, stoppedFrt2X, stoppedFrt3X,
			stoppedFrt4X;
	private float slotsScissorW;
	private float slot1Y, slot1X, slot2X, slot3X, slot4X;
	/**
	 * Vertical scroll of each reel: negative while reversing, and between 0 and just past slotHalf
	 * while spinning forward.
	 */
	private float slot1YOff, slot2YOff, slot3YOff, slot4YOff;
	private float slot1YRev, slot2YRev, slot3YRev, slot4YRev;
	private boolean slot1Rev, slot2Rev, slot3Rev, slot4Rev;
	private Rectangle scissors;
	private float spinPower;
	private boolean spinning;
	private int whichStop;
	private float pwrDec;
	private static final float powerDecMinus = 150;
	private static final float powerDecMin = 90;
	private boolean decSpinPwr;
	private boolean flashAnim;
	private boolean doSpin;
	private boolean betMinusDown, betPlusDown;
	/**
	 * Shared by both bet buttons and reset on each press, so it measures the current hold.
	 */
	private float downTime;
	private int coinsToAdd;
	/**
	 * Makes the first spin after show() keep its bonus target.
	 */
	private boolean show;
	private float plusX, plusY, minusX, minusY;
	private boolean bonus;
	private int flashAnimSlot;
	private float flashTime;
	private int flashAnimLoop;
	private boolean doFlashAnim;

}
